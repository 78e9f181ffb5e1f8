/*
 * Solves school problems about circles on a sheet of cells, each cell addressed by a
 * GeometryProperty ordinal, and records every derivation as displayable step lines. Setters and
 * evaluate store entered values in fields and report each change through updateValue. recalculate
 * then empties earlier outputs and calls tryApplyRule pass after pass; a rule fires once its input
 * cells are known and writes results with setCell, setValue and setCellFunction between
 * beginCalculation and endCalculation, and the loop stops after a pass that derives nothing. The
 * ConstructionType fixed in the constructor decides which rules run, which cells are required,
 * marked or relabelled, and which headers and auto-calculation checks apply. Radius, diameter,
 * perimeter and area are converted through the HintSource document, whose table slots the
 * constructor links to those four cells, while CircleProblem builds the formatted formula lines.
 */
package geometry;

import app.formula.Relation;
import app.math.units.HintSource;
import java.util.ArrayList;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.MathNode;
import math.Symbol;
import i18n.Messages;
import app.formula.ArgumentSlot;
import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.CalcSheetBase;
import app.triangle2.AbstractFormula;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import app.formula.FontStyle;
import app.formula.FormatState;
import app.formula.PropertyFlag;
import app.formula.ValueType;
import java.util.Collections;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExprUtils;
import math.LineList;
import math.LineType;
import math.MathLine;
import math.MathUtils;
import math.Range;
import math.TextFormatter;
import math.TextValue;
import solver.IntersectionSolver;

/**
 * Keeps every cell value in a field of its own, so getCellValue, setCell, setValue, evaluate and
 * the public setters must stay in step. A cell added to GeometryProperty needs a branch in each of
 * them, or its value is never stored or read. Members used here without a definition, such as
 * cellTable, names, inputIds, outputIds, lineRelations, solverHelper and the beginCalculation and
 * endCalculation helpers, are inherited through LineGeometrySolver.
 */
public class CircleConstruction extends LineGeometrySolver {

    /**
     * Selects the kind of task. The constructor's switch configures the cells for every constant,
     * and recalculate adds rule blocks for the transformation and relation constants. getTitle,
     * formatForType, isAutoCalc and getBlockedIds treat only Standard, General and Tangent
     * specially. The numbers passed to the constants step by 1000 and are kept in value.
     */
    public static enum ConstructionType {

        Standard(1000),
        General(2000),
        ThreePoints(3000),
        Tangent(4000),
        TwoPoints(5000),
        MiddlePointAndRadius(6000),
        RadiusAndTwoPoints(7000),
        TranslationByVector(8000),
        ReflectAboutLine(9000),
        ReflectAboutPoint(10000),
        TwoCircles(11000),
        CircleAndLine(12000),
        CircleAndPoint(13000);

        private final int value;

        private ConstructionType(int value) {
            this.value = value;
        }

    };

	/**
	 * coefficientA and coefficientB hold the CoefficientA and CoefficientB cells, the centre of
	 * the standard form (x − A)² + (y − B)² = r² that the seven-argument buildConstraint builds.
	 * coefficientG and coefficientH hold the PointBX and PointBY cells, and coefficientI and
	 * coefficientJ hold PointCX and PointCY, as setCell and the getters show.
	 */
	private MathNode	coefficientA, coefficientB, P1X, P1Y, P2X, P2Y, coefficientG, coefficientH, coefficientI, coefficientJ;
	private MathNode	midX, midY, vX, vY;
	private MathNode	A2, B2, C2;
	/**
	 * diameter, area and perimeter hold the Diameter, Area and Perimeter cells.
	 * computeCircleMeasures and updateMeasures fill them through setCell without any change
	 * report, while the public setters report entered values through updateValue.
	 */
	private MathNode	r, s, diameter, area, perimeter;
	private MathNode	dR, dRR;
	private LineEquation	firstPointSet, secondPointSet;
	private MathNode	A3, B3;
	private MathNode	middle, middleY;
	/**
	 * areaResult holds the Root1 cell, which Root0 also writes in setCell, and diameterResult
	 * holds the Root2 cell; getRoot1 and getRoot2 return them.
	 */
	private MathNode	areaResult, diameterResult;
	private MathNode	ccircle;
	private MathNode	fRec;

	/**
	 * The constructor sets type, formulas and sources to the same objects as constructionType,
	 * formulaFactory and document, so code reading either name sees one shared state.
	 */
	private final ConstructionType		type;
	private final CircleProblem			formulas;
	private final HintSource			sources;
	private TermTriple				sysSymbols;

	/**
	 * constraintY is the Equation of the StandardFormEquation cell. setCellFunction replaces the
	 * object, setCell and setStandardFormEquation set only its right side, and
	 * getStandardFormEquation returns that side only while both sides exist.
	 */
	private Equation					constraintY;
	private Equation					circle2;
	private Equation					constraint1, constraint2, constraint3, constraint4, circle1, constraint5, constraint6, constraint7, line2;

	/**
	 * Chains to the three-argument constructor with the table from CircleProblem.buildDefinitions.
	 * That constructor adds the names from CircleProblem.buildLabels, so every construction path
	 * ends in the four-argument constructor.
	 */
	public CircleConstruction(ConstructionType type, HintSource sources) {
		this(type, sources, CircleProblem.buildDefinitions());
	}

	/**
	 * Only Standard, General and Tangent get a title; every other type gets the empty string. The
	 * Standard and General keys end in a space and the letter I, and the last two characters of
	 * the translated text are cut off. A translation shorter than two characters would make
	 * substring throw.
	 */
	static public String getTitle(ConstructionType type) {
		String title = "";

		switch (type) {
			case Standard:
				title = Messages.translate("Postać kanoniczna I");
				title = title.substring(0, title.length() - 2);
				break;
			case General:
				title = Messages.translate("Postać ogólna I");
				title = title.substring(0, title.length() - 2);
				break;
			case Tangent:
				title = Messages.translate("Styczna do okręgu");
				break;
		}

		return title;
	}

	/**
	 * With both point arguments null, buildConstraint uses the axis labels, so this formats the
	 * bare equation, for example x^2 + y^2 - Ax - By + C = 0.
	 */
	private String[] formatConstraint(MathNode A, MathNode B, MathNode r) {
		// A null A means no coefficients are known yet. The generic general formula from
		// formulaFactory is returned, and B and r are not read.
		if (A == null) return formulaFactory.buildDefaultGeneralFormula().getLines();
		// A and B are negated because the five-argument buildConstraint adds a·x and b·y, while
		// the general form shown subtracts A·x and B·y. The third argument, named r here, is used
		// as the constant C. Example: A=4, B=−6, C=−3 produce the terms −4·x, 6·y and −3 next to
		// x² and y².
		Equation equation = buildConstraint(CompositeExpression.negate(A), CompositeExpression.negate(B), r, null, null);
		// The left side's strings are followed by the right side, which buildConstraint always
		// sets to zero.
		return formulaFactory.appendValueLabeled(equation.getLhs().toStrings(), equation.getRhs(), null, false);
	}

    /**
     * Formats the circle's equation and point A as a table.
     *
     * @param a The coefficient A.
     * @param b The coefficient B.
     * @param radius The radius of the circle.
     * @param point The point's X-coordinate.
     * @param third The point's Y-coordinate.
     * @return An array of lines as HTML.
     */
    private String[] formatTable(MathNode a, MathNode b, MathNode radius, MathNode point, MathNode third) {
        // The circle's standard form comes first, built with use set to true so each bracket is
        // simplified. Point A follows, formatted from the given coordinates by
        // buildHalvedSquareEquationWithLabels. Each goes into its own one-column row, so the
        // circle sits above the point.
        String[] strings = formatEquation(a, b, radius, null, null, false, true);
        String[] and = formulaFactory.buildHalvedSquareEquationWithLabels(GeometryProperty.PointA.ordinal(), point, third).getLines();
        // The extra 10 slots match exactly the ten tag strings added below, so the list is sized
        // for all of its content at the start.
        ArrayList<String> list = new ArrayList<>(strings.length + and.length + 10);
        list.add("<table>");
        list.add("<row>");
        list.add("<col>");
        Collections.addAll(list, strings);
        list.add("<\\col>");
        list.add("<\\row>");
        list.add("<row>");
        list.add("<col>");
        Collections.addAll(list, and);
        list.add("<\\col>");
        list.add("<\\row>");
        list.add("<\\table>");
        // toArray fills the exactly sized array that is passed to it and returns that same array.
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

	/**
	 * Picks the header formatter for a construction type: the standard form for Standard, the
	 * general form for General, and the circle-and-point table for Tangent. Every other type gets
	 * null. getHeaders passes the current type, while constructCircleAndPoint and solveSteps
	 * always ask for the Standard layout. With null coefficient arguments, the formatters show the
	 * symbols linked to the coefficient cells, or the generic general formula.
	 */
	private String[] formatForType(ConstructionType type) {
		if (type == ConstructionType.Standard) {
			return formatPointConstraint(A3, B3, r);
		}
		if (type == ConstructionType.General) {
			return formatConstraint(A2, B2, C2);
		}
		if (type == ConstructionType.Tangent) {
			return formatTable(A3, B3, r, P1X, P1Y);
		}
		return null;
	}

	/**
	 * Returns true only when this call added steps for the property; false if it was already found
	 * or its inputs are not all known yet. found holds GeometryProperty ordinals, so callers can
	 * retry each property until nothing more is derived.
	 */
	private boolean tryApplyRule(GeometryProperty index, ArrayList found) {
		// found may hold the property's ordinal as an input or as an output from an earlier pass;
		// either way, nothing is derived again. The int ordinal is boxed to an Integer, so
		// contains compares it with the list's Integer elements by value.
		if (found.contains(index.ordinal())) {
			return false;
		}

		// the cases are GeometryProperty ordinals
		switch (index.ordinal()) {
			// Four alternative rules for this property, each gated by the construction type and
			// tried in order; the first one whose inputs are all in found runs, and the method
			// returns true. A reflection about a point builds segment-midpoint steps from Midpoint
			// and PointB. A reflection about a line intersects the random line with the bisector.
			// TwoCircles and CircleAndLine solve the system of the circle with the second circle
			// or with the line.
			case 11:
				if (type == ConstructionType.ReflectAboutPoint && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal()) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal())) {
					addSegmentMidpointSteps(index.ordinal(), GeometryProperty.Midpoint.ordinal(), GeometryProperty.PointB.ordinal());
					return true;
				}
				if (type == ConstructionType.ReflectAboutLine && found.contains(GeometryProperty.RandomLine.ordinal()) && found.contains(GeometryProperty.BisectorLine.ordinal())) {
					solveLineIntersection(index.ordinal(), GeometryProperty.RandomLine.ordinal(), GeometryProperty.BisectorLine.ordinal());
					return true;
				}
				// All six inputs must be known, both radii and both centres, because
				// solveCircleSystem writes the common points of the two circles into this
				// property's two components.
				if (type == ConstructionType.TwoCircles && found.contains(GeometryProperty.Radius.ordinal()) && found.contains(GeometryProperty.RadiusOfSecondCircle.ordinal()) && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal()) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal())) {
					solveCircleSystem(index, GeometryProperty.Midpoint, GeometryProperty.Radius, GeometryProperty.PointB, GeometryProperty.RadiusOfSecondCircle);
					return true;
				}
				if (type == ConstructionType.CircleAndLine && found.contains(GeometryProperty.Radius.ordinal()) && found.contains(GeometryProperty.RandomLine.ordinal()) && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal())) {
					solveCircleAndLine(index, GeometryProperty.Midpoint, GeometryProperty.Radius, GeometryProperty.RandomLine);
					return true;
				}
				break;
			case 14:
				// The order of the branches matters. For ReflectAboutLine the weighted-sum rule
				// from point A and the midpoint wins whenever point A is known, and the reflection
				// across the bisector is tried only without it.
				if ((type == ConstructionType.ReflectAboutPoint || type == ConstructionType.ReflectAboutLine) && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal()) && found.contains(GeometryProperty.PointAX.ordinal()) && found.contains(GeometryProperty.PointAY.ordinal())) {
					addWeightedSumSteps(index.ordinal(), GeometryProperty.PointA.ordinal(), GeometryProperty.Midpoint.ordinal());
					return true;
				} else if ((type == ConstructionType.TranslationByVector) && found.contains(GeometryProperty.VectorUX.ordinal()) && found.contains(GeometryProperty.VectorUY.ordinal()) && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal())) {
					addLineShiftSteps(index.ordinal(), GeometryProperty.Midpoint.ordinal(), GeometryProperty.PointB.ordinal(), GeometryProperty.VectorU.ordinal());
					return true;
				} else if (type == ConstructionType.ReflectAboutLine && found.contains(GeometryProperty.BisectorLine.ordinal()) && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal()) && getCellDesc(GeometryProperty.BisectorLine.ordinal()).hasBothSides() && lineRelations.isPointOnLine(getCellDesc(GeometryProperty.BisectorLine.ordinal()), midpointX, midpointY)) {
					addReflectionSteps(index.ordinal(), GeometryProperty.BisectorLine.ordinal(), GeometryProperty.Midpoint.ordinal());
					return true;
				}
				break;
			case 18:
				// Same order as the case above, with point B in place of the midpoint as the
				// second known point.
				if ((type == ConstructionType.ReflectAboutPoint || type == ConstructionType.ReflectAboutLine) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal()) && found.contains(GeometryProperty.PointAX.ordinal()) && found.contains(GeometryProperty.PointAY.ordinal())) {
					addWeightedSumSteps(index.ordinal(), GeometryProperty.PointA.ordinal(), GeometryProperty.PointB.ordinal());
					// After the weighted sum, the two components of this property are copied into
					// CoefficientA and CoefficientB through setCell. setCell assigns the fields
					// without calling updateValue, so no change is reported for those two cells.
					setCell(GeometryProperty.CoefficientA.ordinal(), getFirstLineValue(index.ordinal()));
					setCell(GeometryProperty.CoefficientB.ordinal(), getSecondLineValue(index.ordinal()));
					return true;
				} else if ((type == ConstructionType.TranslationByVector) && found.contains(GeometryProperty.VectorUX.ordinal()) && found.contains(GeometryProperty.VectorUY.ordinal()) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal())) {
					addLineShiftSteps(index.ordinal(), GeometryProperty.Midpoint.ordinal(), GeometryProperty.PointB.ordinal(), GeometryProperty.VectorU.ordinal());
					return true;
				} else if (type == ConstructionType.ReflectAboutLine && found.contains(GeometryProperty.BisectorLine.ordinal()) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal()) && getCellDesc(GeometryProperty.BisectorLine.ordinal()).hasBothSides() && lineRelations.isPointOnLine(getCellDesc(GeometryProperty.BisectorLine.ordinal()), coefficientG, coefficientH)) {
					addReflectionSteps(index.ordinal(), GeometryProperty.BisectorLine.ordinal(), GeometryProperty.PointB.ordinal());
					return true;
				}
				break;
			case 36:
				// There is no construction-type test here. Any type with the midpoint and point B
				// both known gets the vector-difference steps for this property.
				if (found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal()) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal())) {
					addVectorDifferenceSteps(index.ordinal(), GeometryProperty.Midpoint.ordinal(), GeometryProperty.PointB.ordinal());
					return true;
				}
				break;
			// Cases 9 and 10 each take one of two routes. With the standard-form inputs
			// (CoefficientA, CoefficientB, Radius) they call solveLinearForPoint; otherwise, with
			// the three general coefficients, they call solveQuadraticForPoint. Case 9 needs
			// PointY in found and case 10 needs PointX. Both solvers take PointY as given when
			// index is PointX, and PointX otherwise.
			case 9:
				if (found.contains(GeometryProperty.CoefficientA.ordinal()) && found.contains(GeometryProperty.CoefficientB.ordinal()) && found.contains(GeometryProperty.Radius.ordinal()) && found.contains(GeometryProperty.PointY.ordinal())) {
					solveLinearForPoint(index);
					return true;
				} else if (found.contains(GeometryProperty.CoefficientGeneralA.ordinal()) && found.contains(GeometryProperty.CoefficientGeneralB.ordinal()) && found.contains(GeometryProperty.CoefficientGeneralC.ordinal()) && found.contains(GeometryProperty.PointY.ordinal())) {
					solveQuadraticForPoint(index);
					return true;
				}
				break;
			case 10:
				if (found.contains(GeometryProperty.CoefficientA.ordinal()) && found.contains(GeometryProperty.CoefficientB.ordinal()) && found.contains(GeometryProperty.Radius.ordinal()) && found.contains(GeometryProperty.PointX.ordinal())) {
					solveLinearForPoint(index);
					return true;
				} else if (found.contains(GeometryProperty.CoefficientGeneralA.ordinal()) && found.contains(GeometryProperty.CoefficientGeneralB.ordinal()) && found.contains(GeometryProperty.CoefficientGeneralC.ordinal()) && found.contains(GeometryProperty.PointX.ordinal())) {
					solveQuadraticForPoint(index);
					return true;
				}
				break;
			// Only the radius is needed. computeCircleMeasures then derives the diameter,
			// perimeter and area through the document.
			case 3:
				if (found.contains(GeometryProperty.Radius.ordinal())) {
					computeCircleMeasures();
					return true;
				}
				break;
			// The branches are tried in this order: point A with the midpoint (midpoint steps,
			// then the measures), then a known diameter, perimeter or area in that priority. When
			// several measures are given, only the first one found is passed to updateMeasures.
			case 2:
				if (found.contains(GeometryProperty.PointAX.ordinal()) && found.contains(GeometryProperty.PointAY.ordinal()) && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal())) {
					addMidpointSteps(index.ordinal(), GeometryProperty.Midpoint.ordinal(), GeometryProperty.PointA.ordinal());
					computeCircleMeasures();
					return true;
				} else if (found.contains(GeometryProperty.Diameter.ordinal())) {
					updateMeasures(GeometryProperty.Diameter);
					return true;
				} else if (found.contains(GeometryProperty.Perimeter.ordinal())) {
					updateMeasures(GeometryProperty.Perimeter);
					return true;
				} else if (found.contains(GeometryProperty.Area.ordinal())) {
					updateMeasures(GeometryProperty.Area);
					return true;
				}
				break;
			// One relation rule per construction type: circle with circle, circle with line, or
			// circle with point. Each writes a text Symbol naming the outcome into this property's
			// cell.
			case 39:
				if (type == ConstructionType.TwoCircles && found.contains(GeometryProperty.Radius.ordinal()) && found.contains(GeometryProperty.RadiusOfSecondCircle.ordinal()) && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal()) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal())) {
					solveTwoCircles(index, GeometryProperty.Midpoint, GeometryProperty.Radius, GeometryProperty.PointB, GeometryProperty.RadiusOfSecondCircle);
					return true;
				} else if (type == ConstructionType.CircleAndLine && found.contains(GeometryProperty.Radius.ordinal()) && found.contains(GeometryProperty.RandomLine.ordinal()) && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal())) {
					constructLineCircleRelation(index, GeometryProperty.Midpoint, GeometryProperty.Radius, GeometryProperty.RandomLine);
					return true;
				} else if (type == ConstructionType.CircleAndPoint && found.contains(GeometryProperty.Radius.ordinal()) && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal()) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal())) {
					constructPointCircleRelation(index, GeometryProperty.Midpoint, GeometryProperty.Radius, GeometryProperty.PointB);
					return true;
				}
				break;
			// Needs the standard-form centre and the radius. solveGeneralForm also writes the
			// three general coefficient cells.
			case 27:
				if (found.contains(GeometryProperty.CoefficientA.ordinal()) && found.contains(GeometryProperty.CoefficientB.ordinal()) && found.contains(GeometryProperty.Radius.ordinal())) {
					solveGeneralForm();
					return true;
				}
				break;
			// Four ways to reach the circle equation, tried in order: centre and radius, three
			// points, two points with a radius (skipped for both reflection types), and the three
			// general coefficients. The last route goes through buildStandardFormStep, which
			// writes nothing unless isAutoCalc holds, even though this method still returns true.
			case 28:
				if (found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal()) && found.contains(GeometryProperty.Radius.ordinal())) {
					buildCircleStep(index, GeometryProperty.Midpoint, GeometryProperty.Radius);
					return true;
				} else if (found.contains(GeometryProperty.PointAX.ordinal()) && found.contains(GeometryProperty.PointAY.ordinal()) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal()) && found.contains(GeometryProperty.PointCX.ordinal()) && found.contains(GeometryProperty.PointCY.ordinal())) {
					solveThreePoints(index, GeometryProperty.PointA, GeometryProperty.PointB, GeometryProperty.PointC);
					return true;
				} else if (type != ConstructionType.ReflectAboutPoint && type != ConstructionType.ReflectAboutLine && found.contains(GeometryProperty.PointAX.ordinal()) && found.contains(GeometryProperty.PointAY.ordinal()) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal()) && found.contains(GeometryProperty.Radius.ordinal())) {
					solveTwoPointsAndRadius(index, GeometryProperty.PointA, GeometryProperty.PointB);
					return true;
				} else if (found.contains(GeometryProperty.CoefficientGeneralA.ordinal()) && found.contains(GeometryProperty.CoefficientGeneralB.ordinal()) && found.contains(GeometryProperty.CoefficientGeneralC.ordinal())) {
					buildStandardFormStep();
					return true;
				}
				break;
			// This builds the circle around point B. The reflections and the translation reuse the
			// first circle's radius, while TwoCircles uses RadiusOfSecondCircle.
			case 29:
				if ((type == ConstructionType.ReflectAboutPoint || type == ConstructionType.ReflectAboutLine || type == ConstructionType.TranslationByVector) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal()) && found.contains(GeometryProperty.Radius.ordinal())) {
					buildCircleStep(index, GeometryProperty.PointB, GeometryProperty.Radius);
					return true;
				} else if (type == ConstructionType.TwoCircles && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal()) && found.contains(GeometryProperty.RadiusOfSecondCircle.ordinal())) {
					buildCircleStep(index, GeometryProperty.PointB, GeometryProperty.RadiusOfSecondCircle);
					return true;
				}
				break;
			// constructCircleAndPoint writes the tangent steps into this property's cell.
			// solveSteps is then called for its effect on the auxiliaryN and auxiliaryO solution
			// sets; the lines it returns are not kept here.
			case 30:
				if (found.contains(GeometryProperty.CoefficientA.ordinal()) && found.contains(GeometryProperty.CoefficientB.ordinal()) && found.contains(GeometryProperty.Radius.ordinal()) && found.contains(GeometryProperty.PointAX.ordinal()) && found.contains(GeometryProperty.PointAY.ordinal())) {
					constructCircleAndPoint(index, GeometryProperty.StandardFormEquation, GeometryProperty.PointA);
					solveSteps();
					return true;
				}
				break;
			// Only for ReflectAboutLine: a line perpendicular to the bisector, through the
			// midpoint when it is known, otherwise through point B.
			case 32:
				if (type == ConstructionType.ReflectAboutLine && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal()) && found.contains(GeometryProperty.BisectorLine.ordinal())) {
					addPerpendicularLineSteps(index.ordinal(), GeometryProperty.BisectorLine.ordinal(), GeometryProperty.Midpoint.ordinal());
					return true;
				} else if (type == ConstructionType.ReflectAboutLine && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal()) && found.contains(GeometryProperty.BisectorLine.ordinal())) {
					addPerpendicularLineSteps(index.ordinal(), GeometryProperty.BisectorLine.ordinal(), GeometryProperty.PointB.ordinal());
					return true;
				}
				break;
			// Perpendicular-bisector steps from the midpoint and point B, again only for
			// ReflectAboutLine.
			case 34:
				if (type == ConstructionType.ReflectAboutLine && found.contains(GeometryProperty.MidpointX.ordinal()) && found.contains(GeometryProperty.MidpointY.ordinal()) && found.contains(GeometryProperty.PointBX.ordinal()) && found.contains(GeometryProperty.PointBY.ordinal())) {
					addPerpendicularBisectorSteps(index.ordinal(), GeometryProperty.Midpoint.ordinal(), GeometryProperty.PointB.ordinal(), GeometryProperty.PointA.ordinal());
					return true;
				}
				break;
			// An ordinal without a rule returns false at once. A case whose guards all fail breaks
			// out of the switch and reaches the false below.
			default:
				return false;
		}

		return false;
	}

	// Builds the general-form circle equation, with missing parts taken from the cells and the axis labels
	private Equation buildConstraint(MathNode A, MathNode B, MathNode r, MathNode P1Y, MathNode P2Y) {
		// Builds x² + y² + a·x + b·y + c = 0. A null A, B or r becomes a symbol A, B or C aliased
		// to the matching general coefficient cell. The parameter named P1Y replaces the x-axis
		// symbol and P2Y the y-axis symbol, both also squared for the first two terms. Example:
		// A=−4, B=6, r=−3 with null points give the terms x², y², −4·x, 6·y and −3. The arguments
		// are cloned, so the caller's nodes are not linked into the result.
		MathNode a;
		if (A == null) {
			Symbol symbol = new Symbol("A");
			a = symbol;
			symbol.setAliases(cellTable.getCell(GeometryProperty.CoefficientGeneralA.ordinal()));
		} else {
			a = A.clone();
		}
		MathNode b;
		if (B == null) {
			Symbol symbol = new Symbol("B");
			b = symbol;
			symbol.setAliases(cellTable.getCell(GeometryProperty.CoefficientGeneralB.ordinal()));
		} else {
			b = B.clone();
		}
		MathNode c;
		if (r == null) {
			Symbol symbol = new Symbol("C");
			c = symbol;
			symbol.setAliases(cellTable.getCell(GeometryProperty.CoefficientGeneralC.ordinal()));
		} else {
			c = r.clone();
		}

		// These locals shadow the fields with the same names. y is the x-axis symbol or its
		// replacement, and yy is its square; z and zz do the same for the y axis. A replacement is
		// squared as a power node rather than as a symbol with an exponent.
		MathNode y = (P1Y == null) ? new Symbol(formulas.getXLabel(), formulas.getXNames()) : P1Y.clone();
		MathNode yy = (P1Y == null) ? new Symbol(formulas.getXLabel(), formulas.getXNames(), new Fraction(2L)) : new CompositeExpression(P1Y.clone(), new Fraction(2L));

		MathNode z = (P2Y == null) ? new Symbol(formulas.getYLabel(), formulas.getYNames()) : P2Y.clone();
		MathNode zz = (P2Y == null) ? new Symbol(formulas.getYLabel(), formulas.getYNames(), new Fraction(2L)) : new CompositeExpression(P2Y.clone(), new Fraction(2L));

		CompositeExpression sum = new CompositeExpression(yy, CompositeExpression.Operator.Addition);
		sum.addTerm(zz);
		sum.addTerm(CompositeExpression.productOf(a, y));
		sum.addTerm(CompositeExpression.productOf(b, z));
		sum.addTerm(c.clone());
		sum.normalize();

		// The right side is the constant zero, so every equation built here has the form
		// "expression = 0", the same as the generic general formula.
		return new Equation(sum, new FractionExpression(0L), Relation.Equal);
	}

    // Constant values of the cells, kept by the cell's linear index.
    private MathNode cellConstant9;
    private MathNode cellConstant10;
    /**
     * pointAX and pointAY hold the PointAX and PointAY cells. solveSteps and hasAllInputs read
     * them as the point the tangents must pass through.
     */
    private MathNode pointAX;
    private MathNode pointAY;
    private MathNode cellConstant12;
    private MathNode cellConstant13;
    /**
     * midpointX and midpointY hold the MidpointX and MidpointY cells. buildStandardFormStep
     * assigns them directly, and the two-point and three-point solvers store them through setCell.
     */
    private MathNode midpointX;
    private MathNode midpointY;
    private MathNode cellConstant19;
    private MathNode cellConstant20;
    /**
     * The coefficients A, B and C of x² + y² − A·x − B·y + C = 0. solveQuadraticForPoint and
     * buildStandardFormStep read them, and evaluateCell checks each one's range against the other
     * two.
     */
    private MathNode coefficientGeneralA;
    private MathNode coefficientGeneralB;
    private MathNode coefficientGeneralC;
    /**
     * The first circle's radius. setRadius reports changes through updateValue, while
     * buildStandardFormStep assigns the field directly.
     */
    private MathNode radius;
    /**
     * coefficientS holds the RadiusOfSecondCircle cell, which TwoCircles requires as the radius of
     * the circle around point B.
     */
    private MathNode coefficientS;
    /**
     * These hold the DescriptiveCondition and DistanceBetweenTwoCenters cells. The relation
     * methods write the outcome Symbol into the first, and read the second back after the distance
     * steps have filled it.
     */
    private MathNode descriptiveCondition;
    private MathNode distanceBetweenTwoCenters;
    /**
     * The two tangent solution sets. resetSolutions creates or clears them, solveSteps puts the
     * first tangent in auxiliaryN and the second in auxiliaryO, and the solution-set getters
     * return a set only while one of its coefficients is set.
     */
    private LineEquation auxiliaryN;
    private LineEquation auxiliaryO;
    private MathNode coefficientA2;
    private MathNode cellConstant0;
    private MathNode cellConstant1;
    /**
     * circle holds the PointX cell and coefficientZ holds the PointY cell. isMatrix checks whether
     * either of them holds a Symbol.
     */
    private MathNode circle;
    private MathNode coefficientZ;
    /**
     * Builds every formatted formula line. The constructor assigns the same instance to formulas
     * and problem as well.
     */
    private final CircleProblem formulaFactory;
    /**
     * objects keeps VectorUX as its first term and VectorUY as its second. getConstraint returns
     * it for the VectorU cell, and clear resets it.
     */
    private TermTriple objects;
    /**
     * Second-line equations of the function cells, returned by getSecondLine and replaced by
     * setLine: circleEquation for StandardFormEquation, constraintB for GeneralFormEquation,
     * constraintD for ReflectedStandardFormEquation, constraintF for TangentLine and constraintH
     * for RandomLine. The solvers put a second circle or a second tangent here.
     */
    private Equation circleEquation;
    /**
     * Primary equations of the function cells, replaced by setCellFunction and returned by
     * getCellDesc: constraintA for GeneralFormEquation, constraintC for
     * ReflectedStandardFormEquation, circleRow for TangentLine, constraintG for RandomLine and
     * bisectorLine for BisectorLine.
     */
    private Equation constraintA;
    private Equation constraintB;
    private Equation constraintC;
    private Equation constraintD;
    private Equation circleRow;
    private Equation constraintF;
    private Equation constraintG;
    private Equation constraintH;
    private Equation bisectorLine;

    /**
     * Builds the circle's standard form equation.
     *
     * @param a the coefficient A, or null to use a symbol linked to its cell.
     * @param b the coefficient B, or null to use a symbol linked to its cell.
     * @param radius the radius, or null to use a symbol linked to its cell.
     * @param point the value replacing x, or null to use the x symbol.
     * @param third the value replacing y, or null to use the y symbol.
     * @param first when true, the terms are reset.
     * @param use when true, the terms are simplified.
     * @return the equation.
     */
    private Equation buildConstraint(MathNode a, MathNode b, MathNode radius, MathNode point, MathNode third, boolean first, boolean use) {
        // Builds (x − A)² + (y − B)² = r². With both flags false, the bare substitution is kept.
        // use simplifies each bracket shallowly, and first resets the brackets; first takes
        // precedence over use. Example: A=2, B=−1, r=3 with no point give the x bracket as x plus
        // the negation of 2 and the y bracket as y plus the negation of −1, each squared, equal to
        // 3 squared.
        MathNode coefficient1 = null;
        if (a == null) {
            Symbol symbol1 = new Symbol("A");
            coefficient1 = symbol1;
            symbol1.setAliases(cellTable.getCell(GeometryProperty.CoefficientA.ordinal()));
        } else {
            coefficient1 = a.clone();
        }
        MathNode node1 = null;
        if (point == null) {
            node1 = new Symbol(formulaFactory.getXLabel(), formulaFactory.getXNames());
        } else {
            node1 = point.clone();
        }
        // Each bracket is a sum raised to the power 2. Its first term is the axis symbol, or a
        // clone of the value given in its place.
        CompositeExpression nodeX = new CompositeExpression(node1, CompositeExpression.Operator.Addition, new Fraction(2));
        // With neither flag set and a zero coefficient, the term is built as the product −1·A
        // rather than through negate. A substituted zero then stays visible as its own factor in
        // the unevaluated line.
        if (use || first || !coefficient1.isZero()) {
            nodeX.addTerm(CompositeExpression.negate(coefficient1));
        } else {
            CompositeExpression composite = new CompositeExpression(new FractionExpression(-1), CompositeExpression.Operator.Multiplication);
            composite.addTerm(coefficient1);
            nodeX.addTerm(composite);
        }
        // reset is checked before use, so passing both flags acts on this bracket like first
        // alone.
        if (first) {
            nodeX.reset();
        } else if (use) {
            nodeX.simplifyShallow();
        }
        MathNode coefficient2 = null;
        if (b == null) {
            Symbol symbol2 = new Symbol("B");
            coefficient2 = symbol2;
            symbol2.setAliases(cellTable.getCell(GeometryProperty.CoefficientB.ordinal()));
        } else {
            coefficient2 = b.clone();
        }
        MathNode node2 = null;
        if (third == null) {
            node2 = new Symbol(formulaFactory.getYLabel(), formulaFactory.getYNames());
        } else {
            node2 = third.clone();
        }
        CompositeExpression nodeY = new CompositeExpression(node2, CompositeExpression.Operator.Addition, new Fraction(2));
        if (use || first || !coefficient2.isZero()) {
            nodeY.addTerm(CompositeExpression.negate(coefficient2));
        } else {
            CompositeExpression composite = new CompositeExpression(new FractionExpression(-1), CompositeExpression.Operator.Multiplication);
            composite.addTerm(coefficient2);
            nodeY.addTerm(composite);
        }
        if (first) {
            nodeY.reset();
        } else if (use) {
            nodeY.simplifyShallow();
        }
        CompositeExpression lhs = new CompositeExpression(nodeX, CompositeExpression.Operator.Addition);
        lhs.addTerm(nodeY);
        // The sum of the two brackets is simplified for either flag. With both flags false it
        // stays as written, which is how the step lines show the plain substitution.
        if (first || use) {
            lhs.simplifyShallow();
        }
        MathNode coefficient3 = null;
        if (radius == null) {
            Symbol symbol3 = new Symbol("r");
            coefficient3 = symbol3;
            symbol3.setAliases(cellTable.getCell(GeometryProperty.Radius.ordinal()));
        } else {
            coefficient3 = radius.clone();
        }
        // r² is built as a power node and reset for either flag, matching the left side. With both
        // flags false it keeps the power as written.
        CompositeExpression rhs = new CompositeExpression(coefficient3, new Fraction(2));
        if (first || use) {
            rhs.reset();
        }
        return new Equation(lhs, rhs, Relation.Equal);
    }

    /**
     * Formats the circle's standard form equation.
     *
     * @param a The coefficient A.
     * @param b The coefficient B.
     * @param radius The radius of the circle.
     * @return An array containing the equation's lines.
     */
    private String[] formatPointConstraint(MathNode a, MathNode b, MathNode radius) {
        // use is true and no point is given, so the result is the simplified standard form in x
        // and y. It is used for the Standard header and the first step of solveLinearForPoint.
        return formatEquation(a, b, radius, null, null, false, true);
    }

    /**
     * Formats the circle's standard form equation.
     *
     * @param a the coefficient A.
     * @param b the coefficient B.
     * @param radius the radius of the circle.
     * @param point the value replacing x.
     * @param third the value replacing y.
     * @param first when true, the terms are reset.
     * @param use when true, the terms are simplified.
     * @return An array containing the equation's lines.
     */
    private String[] formatEquation(MathNode a, MathNode b, MathNode radius, MathNode point, MathNode third, boolean first, boolean use) {
        // point and third replace x and y when they are not null. The left side's strings are
        // followed by the right side r².
        Equation equation1 = buildConstraint(a, b, radius, point, third, first, use);
        return formulaFactory.appendValueLabeled(equation1.getLhs().toStrings(), equation1.getRhs(), null, false);
    }

    /**
     * Builds the expression (x0 &minus; A)(x &minus; A) + (y0 &minus; B)(y &minus; B).
     *
     * @param coefficientA the coefficient A, or null to use a symbol linked to its cell.
     * @param coefficientB the coefficient B, or null to use a symbol linked to its cell.
     * @param pointX the point's X-coordinate.
     * @param pointY the point's Y-coordinate.
     * @param first when true, the terms are reset.
     * @return the expression.
     */
    private MathNode buildTangentConstraint(MathNode coefficientA, MathNode coefficientB, MathNode pointX, MathNode pointY, boolean first) {
        // In each product, both brackets subtract the same centre coordinate, one from the point's
        // coordinate and one from the axis symbol. solveSteps sets this equal to r² to get the
        // tangent at a point on the circle. Example: centre (1, 2) and point (4, 6) give (4 − 1)(x
        // − 1) + (6 − 2)(y − 2). pointX and pointY are cloned without a null test, so both must be
        // set. With first set, each bracket is reset; the products and the sum stay as built.
        MathNode coefficient1 = null;
        if (coefficientA == null) {
            Symbol symbol1 = new Symbol("A");
            coefficient1 = symbol1;
            symbol1.setAliases(cellTable.getCell(GeometryProperty.CoefficientA.ordinal()));
        } else {
            coefficient1 = coefficientA.clone();
        }
        MathNode node1 = new Symbol(formulaFactory.getXLabel(), formulaFactory.getXNames());
        CompositeExpression composite1 = new CompositeExpression(pointX.clone(), CompositeExpression.Operator.Addition);
        composite1.addTerm(CompositeExpression.negate(coefficient1));
        if (first) {
            composite1.reset();
        }
        CompositeExpression composite2 = new CompositeExpression(node1, CompositeExpression.Operator.Addition);
        composite2.addTerm(CompositeExpression.negate(coefficient1));
        if (first) {
            composite2.reset();
        }
        CompositeExpression nodeX = new CompositeExpression(composite1, CompositeExpression.Operator.Multiplication);
        nodeX.addTerm(composite2);
        MathNode coefficient2 = null;
        if (coefficientB == null) {
            Symbol symbol2 = new Symbol("B");
            coefficient2 = symbol2;
            symbol2.setAliases(cellTable.getCell(GeometryProperty.CoefficientB.ordinal()));
        } else {
            coefficient2 = coefficientB.clone();
        }
        MathNode node2 = new Symbol(formulaFactory.getYLabel(), formulaFactory.getYNames());
        CompositeExpression composite3 = new CompositeExpression(pointY.clone(), CompositeExpression.Operator.Addition);
        composite3.addTerm(CompositeExpression.negate(coefficient2));
        if (first) {
            composite3.reset();
        }
        CompositeExpression composite4 = new CompositeExpression(node2, CompositeExpression.Operator.Addition);
        composite4.addTerm(CompositeExpression.negate(coefficient2));
        if (first) {
            composite4.reset();
        }
        CompositeExpression nodeY = new CompositeExpression(composite3, CompositeExpression.Operator.Multiplication);
        nodeY.addTerm(composite4);
        CompositeExpression sum = new CompositeExpression(nodeX, CompositeExpression.Operator.Addition);
        sum.addTerm(nodeY);
        return sum;
    }

    /**
     * Resets the solution sets for the given type, or creates new ones.
     *
     * @param equation the solution set's type.
     */
    private void resetSolutions(LineEquation.LineForm equation) {
        // A set whose LineForm already matches is only cleared, keeping its object and labels.
        // Otherwise a new set is built on a fresh formula table. That table labels the line
        // coefficients with the translated a and b, and gives the point A slots the midpoint's
        // tokens.
        if (auxiliaryN != null && auxiliaryN.getType() == equation) {
            auxiliaryN.clear();
        } else {
            // Each set gets its own table, so relabelling one set's tokens leaves the other set's
            // labels unchanged.
            ArgumentTable a = LinearFunctionTask.buildFormulaTable();
            a.updateTokens(GeometryQuantity.CoefficientA.ordinal(), new String[]{Messages.message("a")});
            a.updateTokens(GeometryQuantity.CoefficientB.ordinal(), new String[]{Messages.message("b")});
            a.updateTokens(GeometryQuantity.PointAX.ordinal(), a.getTokens(GeometryQuantity.MidpointX.ordinal()));
            a.updateTokens(GeometryQuantity.PointAY.ordinal(), a.getTokens(GeometryQuantity.MidpointY.ordinal()));
            auxiliaryN = new LineEquation(equation, a);
        }
        if (auxiliaryO != null && auxiliaryO.getType() == equation) {
            auxiliaryO.clear();
        } else {
            ArgumentTable b = LinearFunctionTask.buildFormulaTable();
            b.updateTokens(GeometryQuantity.CoefficientA.ordinal(), new String[]{Messages.message("a")});
            b.updateTokens(GeometryQuantity.CoefficientB.ordinal(), new String[]{Messages.message("b")});
            b.updateTokens(GeometryQuantity.PointAX.ordinal(), b.getTokens(GeometryQuantity.MidpointX.ordinal()));
            b.updateTokens(GeometryQuantity.PointAY.ordinal(), b.getTokens(GeometryQuantity.MidpointY.ordinal()));
            auxiliaryO = new LineEquation(equation, b);
        }
    }

    /**
     * Returns true if the coordinate component is within the valid application
     * range.
     *
     * @param value the value to test against the range.
     * @return when true, the coordinate component is valid.
     */
    private boolean isWithinRange(double value) {
        // Both bounds are exclusive as MathUtils compares them, so a value must lie strictly
        // between −100000 and 100000. hasAllInputs applies this test to each input it requires.
        return MathUtils.less(value, 100000.0)
                && MathUtils.greater(value, -100000.0);
    }

    /**
     * Clears the constant values and the secondary equations.
     */
    private void clearCaches() {
        // Clears only the alternate values written by setValue and the second-line equations; the
        // primary cell fields are left to clear and resetSheets. The second-line equations are
        // created in the constructor, so clearSides can be called on them here. Both clear and
        // resetSheets call this method.
        cellConstant9 = null;
        cellConstant10 = null;
        cellConstant19 = null;
        cellConstant20 = null;
        cellConstant0 = null;
        cellConstant1 = null;
        cellConstant12 = null;
        cellConstant13 = null;
        constraintB.clearSides();
        circleEquation.clearSides();
        constraintD.clearSides();
        constraintF.clearSides();
        constraintH.clearSides();
    }

    /**
     * Returns the title of the given construction type.
     *
     * @param type the construction type.
     * @return the title.
     */
    public static String typeName(ConstructionType type) {
        // Static twin of getTitle(type); the instance getTitle passes the current construction
        // type here.
        return getTitle(type);
    }

    /**
     * Returns the distance between two centers.
     *
     * @return a number or a formula.
     */
    public MathNode getDistanceBetweenTwoCenters() {
        return distanceBetweenTwoCenters;
    }

    /**
     * Sets the X-coordinate of point B.
     *
     * @param cellValue the X-coordinate value.
     */
    public void setPointBX(MathNode cellValue) {
        // Every setter follows the same order: keep the old value, store the new one, then call
        // updateValue with the cell's ordinal, the new value and the old one. The old reference is
        // read before the field changes, so the inherited bookkeeping receives both values.
        MathNode oldValue = coefficientG;
        coefficientG = cellValue;
        updateValue(GeometryProperty.PointBX.ordinal(), coefficientG, oldValue);
    }

    /**
     * Sets the Y-coordinate of point B.
     *
     * @param cellValue the Y-coordinate value.
     */
    public void setPointBY(MathNode cellValue) {
        // Same pattern for the y coordinate of point B, which is kept in coefficientH.
        MathNode oldValue = coefficientH;
        coefficientH = cellValue;
        updateValue(GeometryProperty.PointBY.ordinal(), coefficientH, oldValue);
    }

    /**
     * Called when a cell gets new contents. A non-null expression is first refreshed and checked;
     * if the check finds errors, the diagnostics are returned and no setter runs. Otherwise,
     * including for null, the matching setter stores the value and the method returns null.
     */
    @Override
    /**
     * Evaluates the expression and assigns the value to the corresponding
     * cell.
     *
     * @param index the linear index for the cell being modified.
     * @param expression the cell's expression.
     * @return the diagnostics when the link has errors, otherwise null.
     */
    public Diagnostics evaluate(int index, MathNode expression) {
        // The index must lie within the GeometryProperty values, or the array lookup throws.
        GeometryProperty cell = GeometryProperty.values()[index];
        // isValidLink is true for any non-null expression. Clearing a cell with null therefore
        // skips the refresh and the check and goes straight to the setter below.
        if (isValidLink(expression)) {
            refreshCell(index);
            Diagnostics result = checkCell(index, expression);
            if (result.hasErrors()) {
                return result;
            }
        }
        // Cells without a branch here, such as the PointA, PointB, PointC, Midpoint and VectorU
        // aggregates and Root0, fall into the empty default branch, and their contents are not
        // stored.
        switch (cell) {
            case CoefficientA -> setCoefficientA(expression);
            case CoefficientB -> setCoefficientB(expression);
            case PointAX -> setPointAX(expression);
            case PointAY -> setPointAY(expression);
            case PointX -> setPointX(expression);
            case PointY -> setPointY(expression);
            case Root1 -> setRoot1(expression);
            case Root2 -> setRoot2(expression);
            case CoefficientGeneralA -> setCoefficientGeneralA(expression);
            case CoefficientGeneralB -> setCoefficientGeneralB(expression);
            case CoefficientGeneralC -> setCoefficientGeneralC(expression);
            case PointBX -> setPointBX(expression);
            case PointBY -> setPointBY(expression);
            case PointCX -> setPointCX(expression);
            case PointCY -> setPointCY(expression);
            case MidpointX -> setMidpointX(expression);
            case MidpointY -> setMidpointY(expression);
            case Diameter -> setDiameter(expression);
            case Radius -> setRadius(expression);
            case RadiusOfSecondCircle -> setRadiusOfSecondCircle(expression);
            case Area -> setArea(expression);
            case Perimeter -> setPerimeter(expression);
            // A general-form entry is stored twice, as the general form and as the standard form,
            // so the StandardFormEquation cell receives the same expression.
            case GeneralFormEquation -> {
                setGeneralFormEquation(expression);
                setStandardFormEquation(expression);
            }
            case StandardFormEquation ->
                setStandardFormEquation(expression);
            case ReflectedStandardFormEquation ->
                setReflectedStandardFormEquation(expression);
            case TangentLine -> setTangentLine(expression);
            case RandomLine -> setRandomLine(expression);
            case BisectorLine -> setBisectorLine(expression);
            case VectorUX -> setVectorUX(expression);
            case VectorUY -> setVectorUY(expression);
            case DescriptiveCondition -> setDescriptiveCondition(expression);
            case DistanceBetweenTwoCenters -> setDistanceBetweenTwoCenters(expression);
            default -> {
            }
        }
        return null;
    }

    @Override
    public CircleProblem getCalculator() {
        return formulaFactory;
    }

    /**
     * Sets the X-coordinate of point C.
     *
     * @param cellValue the X-coordinate value.
     */
    public void setPointCX(MathNode cellValue) {
        // PointCX is kept in coefficientI. It is one of the points solveThreePoints reads through
        // the PointC aggregate.
        MathNode oldValue = coefficientI;
        coefficientI = cellValue;
        updateValue(GeometryProperty.PointCX.ordinal(), coefficientI, oldValue);
    }

    @Override
    /**
     * Initializes the contents of the given cell.
     *
     * @param index the linear index for the cell.
     * @param contents the new value to assign to the contents.
     */
    public void setCell(int index, MathNode contents) {
        // Writes a cell's field directly, without updateValue. The solvers use it to store derived
        // values during recalculate, and resetSheets passes null to empty the outputs. Aggregate
        // and unknown ordinals fall into the empty default branch.
        GeometryProperty cell = GeometryProperty.values()[index];
        switch (cell) {
            case CoefficientA -> coefficientA = contents;
            case CoefficientB -> coefficientB = contents;
            case PointAX -> pointAX = contents;
            case PointAY -> pointAY = contents;
            case PointX -> circle = contents;
            case PointY -> coefficientZ = contents;
            case Root1 -> areaResult = contents;
            // Root0 shares the Root1 field. A null clears it only when Root1 is not an input, so
            // emptying Root0 as an output cannot wipe a value entered for Root1; a non-null value
            // always overwrites it.
            case Root0 -> {
                if (contents != null || !inputIds.contains(GeometryProperty.Root1.ordinal())) {
                    areaResult = contents;
                }
            }
            case Root2 -> diameterResult = contents;

            case CoefficientGeneralA -> coefficientGeneralA = contents;
            case CoefficientGeneralB -> coefficientGeneralB = contents;
            case CoefficientGeneralC -> coefficientGeneralC = contents;
            case PointBX -> coefficientG = contents;
            case PointBY -> coefficientH = contents;
            case PointCX -> coefficientI = contents;
            case PointCY -> coefficientJ = contents;
            case MidpointX -> midpointX = contents;
            case MidpointY -> midpointY = contents;
            case Diameter -> diameter = contents;
            case Radius -> radius = contents;
            case RadiusOfSecondCircle -> coefficientS = contents;
            case Area -> area = contents;
            case Perimeter -> perimeter = contents;
            // For the equation cells, null empties both sides of the cell's Equation object while
            // keeping the object, and a value replaces only the right side.
            case GeneralFormEquation -> {
                if (contents == null) {
                    constraintA.clearSides();
                } else {
                    constraintA.setRhs(contents);
                }
            }
            case StandardFormEquation -> {
                if (contents == null) {
                    constraintY.clearSides();
                } else {
                    constraintY.setRhs(contents);
                }
            }
            case ReflectedStandardFormEquation -> {
                if (contents == null) {
                    constraintC.clearSides();
                } else {
                    constraintC.setRhs(contents);
                }
            }
            case TangentLine -> {
                if (contents == null) {
                    circleRow.clearSides();
                } else {
                    circleRow.setRhs(contents);
                }
            }
            case RandomLine -> {
                if (contents == null) {
                    constraintG.clearSides();
                } else {
                    constraintG.setRhs(contents);
                }
            }
            case BisectorLine -> {
                if (contents == null) {
                    bisectorLine.clearSides();
                } else {
                    bisectorLine.setRhs(contents);
                }
            }
            // The vector components go into the shared TermTriple, the first term for X and the
            // second for Y.
            case VectorUX -> objects.setFirst(contents);
            case VectorUY -> objects.setSecond(contents);
            case DescriptiveCondition -> descriptiveCondition = contents;
            case DistanceBetweenTwoCenters -> distanceBetweenTwoCenters = contents;
            default -> {
            }
        }
    }

    /**
     * Sets the Y-coordinate of point C.
     *
     * @param cellValue the Y-coordinate value.
     */
    public void setPointCY(MathNode cellValue) {
        MathNode oldValue = coefficientJ;
        coefficientJ = cellValue;
        updateValue(GeometryProperty.PointCY.ordinal(), coefficientJ, oldValue);
    }

    /**
     * Returns true if assigning a constant value to the cells is allowed.
     *
     * @return the default value is true.
     */
    @Override
    public boolean allowsConstants() {
        return true;
    }

    /**
     * Sets the X-coordinate for the first tangent point.
     *
     * @param cellValue the X-coordinate.
     */
    public void setPointX(MathNode cellValue) {
        // PointX is kept in the field named circle. When it holds a Symbol, isMatrix reports the
        // cell as an array.
        MathNode oldValue = circle;
        circle = cellValue;
        updateValue(GeometryProperty.PointX.ordinal(), circle, oldValue);
    }

    /**
     * Returns true if the cell contains an array of values.
     *
     * @param cellIndex the linear cell's index.
     * @return true if it contains an array, and false if not.
     */
    @Override
    public boolean isMatrix(int cellIndex) {
        // PointX and PointY count as arrays only when they hold a Symbol; a number or null does
        // not. All other cells use the inherited rule.
        GeometryProperty cell = GeometryProperty.values()[cellIndex];
        return switch (cell) {
            case PointX ->
                (circle != null && circle instanceof Symbol);
            case PointY ->
                (coefficientZ != null && coefficientZ instanceof Symbol);
            default ->
                super.isMatrix(cellIndex);
        };
    }

    /**
     * Retrieves the final solution for General Form Equation property type.
     *
     * @return the right-hand side, or null when the equation is incomplete.
     */
    public MathNode getGeneralFormEquation() {
        return (constraintA.hasBothSides() ? constraintA.getRhs() : null);
    }

    /**
     * Sets the Y-coordinate for the first tangent point.
     *
     * @param cellValue the Y-coordinate.
     */
    public void setPointY(MathNode cellValue) {
        // PointY is kept in coefficientZ. solveLinearForPoint and solveQuadraticForPoint read it
        // as the given coordinate when PointX is the one requested.
        MathNode oldValue = coefficientZ;
        coefficientZ = cellValue;
        updateValue(GeometryProperty.PointY.ordinal(), coefficientZ, oldValue);
    }

    /**
     * Returns true if the cell contains a constant value.
     *
     * @param index the linear index for the cell.
     * @return true when the cell holds a constant value.
     */
    @Override
    public boolean isConstantCell(int index) {
        GeometryProperty cell = GeometryProperty.values()[index];
        // The switch works on ordinals, so reordering GeometryProperty changes which cells count as
        // constants.
        return switch (cell.ordinal()) {
            // These three ordinals count as constants when both alternate values are present.
            // Ordinals 9 and 10 count when their setValue slot is filled, and the equation
            // ordinals in the inner switch count when their second line has both sides.
            case 11, 17, 18 ->
                hasBothAltValues(index);
            case 9 ->
                (cellConstant9 != null);
            case 10 ->
                (cellConstant10 != null);
            default ->
                switch (cell.ordinal()) {
                    case 27, 28, 29, 30, 32 ->
                        (getSecondLine(index).hasBothSides());
                    default ->
                        false;
                };
        };
    }

    /**
     * Sets the radius of the second circle.
     *
     * @param cellValue the cell contents.
     */
    public void setRadiusOfSecondCircle(MathNode cellValue) {
        // The second circle's radius, kept in coefficientS. The TwoCircles rules read it through
        // getCellValue.
        MathNode oldValue = coefficientS;
        coefficientS = cellValue;
        updateValue(GeometryProperty.RadiusOfSecondCircle.ordinal(), coefficientS, oldValue);
    }

    /**
     * Returns the secondary formula for the cell or its specific property.
     *
     * @param cellIndex the cell's linear index.
     * @return the secondary formula for that cell, if defined.
     */
    @Override
    protected Equation getSecondLine(int cellIndex) {
        // Maps each function cell to its second-line Equation. BisectorLine and all other cells
        // have none and get null, so a caller needs to test for null.
        GeometryProperty cell = GeometryProperty.values()[cellIndex];
        return switch (cell) {
            case GeneralFormEquation ->
                constraintB;
            case StandardFormEquation ->
                circleEquation;
            case ReflectedStandardFormEquation ->
                constraintD;
            case TangentLine ->
                constraintF;
            case RandomLine ->
                constraintH;
            default ->
                null;
        };
    }

    /**
     * Returns the first solution set.
     *
     * @return the set, or null when neither of its coefficients is set.
     */
    public LineEquation getFirstSolutionSet() {
        // Expects resetSolutions to have created auxiliaryN, through useSlopeInterceptForm or
        // solveSteps. Returns null when neither the slope nor the general A coefficient is set.
        if (auxiliaryN.getCoefficientA() == null && auxiliaryN.getCoefficientGeneralA() == null) {
            return null;
        }
        return auxiliaryN;
    }

    /**
     * Sets the random line's equation.
     *
     * @param cellValue the cell contents.
     */
    public void setRandomLine(MathNode cellValue) {
        // The old right side is read before setRhs, so updateValue receives both values; the new
        // value is then read back from the Equation itself.
        MathNode oldValue = constraintG.getRhs();
        constraintG.setRhs(cellValue);
        updateValue(GeometryProperty.RandomLine.ordinal(), constraintG.getRhs(), oldValue);
    }

    /**
     * Returns the second solution set.
     *
     * @return the set, or null when neither of its coefficients is set.
     */
    public LineEquation getSecondSolutionSet() {
        // Same rule as getFirstSolutionSet, applied to auxiliaryO, which solveSteps fills with the
        // second tangent.
        if (auxiliaryO.getCoefficientA() == null && auxiliaryO.getCoefficientGeneralA() == null) {
            return null;
        }
        return auxiliaryO;
    }

    /**
     * Sets the reflected standard form equation.
     *
     * @param cellValue the cell value.
     */
    public void setReflectedStandardFormEquation(MathNode cellValue) {
        MathNode oldValue = constraintC.getRhs();
        constraintC.setRhs(cellValue);
        updateValue(GeometryProperty.ReflectedStandardFormEquation.ordinal(), constraintC.getRhs(), oldValue);
    }

    /**
     * Returns the dependency map for the given cell.
     *
     * @param cellId the cell identifier.
     * @return a dependency map.
     */
    @Override
    protected TermTriple getConstraint(int cellId) {
        // Only the VectorU aggregate has a dependency triple. It is the same object that
        // setVectorUX and setVectorUY write into.
        if (GeometryProperty.values()[cellId] == GeometryProperty.VectorU) {
            return objects;
        }
        return null;
    }

    /**
     * Returns the mathematical node representing Midpoint X.
     *
     * @return a mathematical node.
     */
    public MathNode getMidpointX() {
        return midpointX;
    }

    /**
     * Sets the first solution.
     *
     * @param cellValue the cell content.
     */
    public void setRoot1(MathNode cellValue) {
        // Root1 is kept in areaResult, the field that Root0 also writes in setCell.
        MathNode oldValue = areaResult;
        areaResult = cellValue;
        updateValue(GeometryProperty.Root1.ordinal(), areaResult, oldValue);
    }

    /**
     * Returns the mathematical node representing Midpoint Y.
     *
     * @return a mathematical node.
     */
    public MathNode getMidpointY() {
        return midpointY;
    }

    /**
     * Sets the second solution.
     *
     * @param cellValue the cell content.
     */
    public void setRoot2(MathNode cellValue) {
        // Root2 is kept in diameterResult.
        MathNode oldValue = diameterResult;
        diameterResult = cellValue;
        updateValue(GeometryProperty.Root2.ordinal(), diameterResult, oldValue);
    }

    /**
     * Returns true if the cell's dependents contain a value.
     *
     * @param index the linear cell's index.
     * @return true or false.
     */
    @Override
    public boolean hasValue(int index) {
        // An aggregate point or vector counts as having a value when either of its components is
        // set, so a half-entered point already reports true. Scalar and equation cells use the
        // inherited check.
        GeometryProperty cell = GeometryProperty.values()[index];
        return switch (cell) {
            case PointA ->
                getPointAX() != null || getPointAY() != null;
            case PointB ->
                getPointBX() != null || getPointBY() != null;
            case PointC ->
                getPointCX() != null || getPointCY() != null;
            case Midpoint ->
                getMidpointX() != null || getMidpointY() != null;
            case VectorU ->
                getSolutionX() != null || getSolutionY() != null;
            default ->
                super.hasValue(index);
        };
    }

    /**
     * Returns the mathematical node representing point A's X-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointAX() {
        return pointAX;
    }

    /**
     * Sets the circle's standard form equation.
     *
     * @param cellValue the cell content.
     */
    public void setStandardFormEquation(MathNode cellValue) {
        // evaluate also routes a GeneralFormEquation entry here, so both cells end up with the
        // same right side.
        MathNode oldValue = constraintY.getRhs();
        constraintY.setRhs(cellValue);
        updateValue(GeometryProperty.StandardFormEquation.ordinal(), constraintY.getRhs(), oldValue);
    }

    /**
     * Returns the raw value of point A's X-coordinate.
     *
     * @return a numeric value or NaN if undefined.
     */
    public double getPointAXValue() {
        // Returns NaN rather than null when point A's x coordinate is not set, so callers always
        // get a double.
        return (pointAX != null) ? pointAX.getValue() : Double.NaN;
    }

    /**
     * Sets the tangent line's equation.
     *
     * @param cellValue the cell contents.
     */
    public void setTangentLine(MathNode cellValue) {
        // Same old-then-new order as the other equation setters, applied to circleRow, the
        // TangentLine equation.
        MathNode oldValue = circleRow.getRhs();
        circleRow.setRhs(cellValue);
        updateValue(GeometryProperty.TangentLine.ordinal(), circleRow.getRhs(), oldValue);
    }

    /**
     * Returns the mathematical node representing point A's Y-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointAY() {
        return pointAY;
    }

    /**
     * Sets the vector's X-component.
     *
     * @param cellValue the cell content.
     */
    public void setVectorUX(MathNode cellValue) {
        // Reads the old first term before replacing it, the same order the scalar setters use.
        MathNode oldValue = objects.getFirst();
        objects.setFirst(cellValue);
        updateValue(GeometryProperty.VectorUX.ordinal(), objects.getFirst(), oldValue);
    }

    /**
     * Returns the raw value of point A's Y-coordinate.
     *
     * @return a numeric value or NaN if undefined.
     */
    public double getPointAYValue() {
        return (pointAY != null) ? pointAY.getValue() : Double.NaN;
    }

    /**
     * Sets the vector's Y-component.
     *
     * @param cellValue the cell content.
     */
    public void setVectorUY(MathNode cellValue) {
        // The y component is the TermTriple's second term.
        MathNode oldValue = objects.getSecond();
        objects.setSecond(cellValue);
        updateValue(GeometryProperty.VectorUY.ordinal(), objects.getSecond(), oldValue);
    }

    /**
     * Returns the mathematical node representing point B's X-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointBX() {
        return coefficientG;
    }

    /**
     * Returns true if the contents represent a valid link.
     *
     * @param contents the cell contents.
     * @return when true, the contents form a valid link.
     */
    @Override
    protected boolean isValidLink(MathNode contents) {
        // Any non-null contents count as a valid link. evaluate uses this to decide whether to
        // refresh and check a cell before storing it.
        return (contents != null);
    }

    /**
     * Returns the mathematical node representing point B's Y-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointBY() {
        return coefficientH;
    }

    /**
     * Sets the secondary formula for the cell's indicated property.
     *
     * @param cellIndex the cell's linear index.
     * @param formula the new secondary formula.
     */
    @Override
    protected void setLine(int cellIndex, Equation formula) {
        // Replaces the second-line Equation object of a function cell. Cells without one,
        // BisectorLine among them, are ignored because the switch has no default branch.
        // solveTwoPointsAndRadius and constructCircleAndPoint use it for a second circle or a
        // second tangent.
        GeometryProperty cell = GeometryProperty.values()[cellIndex];
        switch (cell) {
            case GeneralFormEquation ->
                constraintB = formula;
            case StandardFormEquation ->
                circleEquation = formula;
            case ReflectedStandardFormEquation ->
                constraintD = formula;
            case TangentLine ->
                constraintF = formula;
            case RandomLine ->
                constraintH = formula;
        }
    }

    /**
     * Returns the mathematical node representing point C's X-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointCX() {
        return coefficientI;
    }

    /**
     * Sets the corresponding value in the targeted cell.
     *
     * @param cellIndex the cell's linear index.
     * @param contents the cell contents.
     */
    @Override
    public void setValue(int cellIndex, MathNode contents) {
        // Stores the alternate, or second, value for eight ordinals, kept apart from the primary
        // fields. The solvers put a second root or a second centre coordinate here, getLinkedCell
        // reads the same slots, and clearCaches empties them. Other ordinals are ignored.
        GeometryProperty cell = GeometryProperty.values()[cellIndex];
        switch (cell.ordinal()) {
            case 0 ->
                cellConstant0 = contents;
            case 1 ->
                cellConstant1 = contents;
            case 12 ->
                cellConstant12 = contents;
            case 13 ->
                cellConstant13 = contents;
            case 9 ->
                cellConstant9 = contents;
            case 10 ->
                cellConstant10 = contents;
            case 19 ->
                cellConstant19 = contents;
            case 20 ->
                cellConstant20 = contents;
        }
    }

    /**
     * Returns the mathematical node representing point C's Y-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointCY() {
        return coefficientJ;
    }

    /**
     * Returns the mathematical node representing the point's X-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointX() {
        return circle;
    }

    /**
     * Returns the mathematical node representing the point's Y-coordinate.
     *
     * @return a mathematical node.
     */
    public MathNode getPointY() {
        return coefficientZ;
    }

    /**
     * Sets the formula for the indicated cell.
     *
     * @param index the cell's linear index.
     * @param column the new formula.
     */
    @Override
    public void setCellFunction(int index, Equation column) {
        // Replaces the primary Equation object of a function cell, so later getters read the new
        // object and the old one is no longer referenced here. The solvers pass freshly built
        // circle or line equations; cells without an equation are ignored.
        GeometryProperty cell = GeometryProperty.values()[index];
        switch (cell) {
            case GeneralFormEquation ->
                constraintA = column;
            case StandardFormEquation ->
                constraintY = column;
            case ReflectedStandardFormEquation ->
                constraintC = column;
            case TangentLine ->
                circleRow = column;
            case RandomLine ->
                constraintG = column;
            case BisectorLine ->
                bisectorLine = column;
        }
    }

    /**
     * Returns the radius of the second circle.
     *
     * @return the radius of the second circle.
     */
    public MathNode getRadiusOfSecondCircle() {
        return coefficientS;
    }

    /**
     * Returns the raw value of the circle's radius.
     *
     * @return a numeric value or NaN if undefined.
     */
    public double getRadiusValue() {
        return (radius != null) ? radius.getValue() : Double.NaN;
    }

    /**
     * Returns the random line's equation.
     *
     * @return the right-hand side, or null when the equation is incomplete.
     */
    public MathNode getRandomLineEquation() {
        return (constraintG.hasBothSides() ? constraintG.getRhs() : null);
    }
    
    /**
     * constructionType drives recalculate and the cell setup. document converts between radius and
     * the other measures and supplies the formula sheets for those steps. Both are set once, in
     * the constructor.
     */
    private final ConstructionType constructionType;
    private final HintSource document;
    
    private MathNode pointA;
    private MathNode pointB;
    private MathNode vectorU;
    private MathNode tangentLine;
    
    /**
     * Converts a known radius into the diameter, perimeter and area. The document is given the
     * radius as its end value. Each measure it then produces gets a calculation block: the
     * document's lists are expanded at that measure's index, its formula sheet is appended, Radius
     * is recorded as the input, the value is stored with setCell, and the closing lines are
     * appended. Diameter uses origin, size and stroke; perimeter uses start, level and color; area
     * uses pivot, count and fill.
     */
    public void computeCircleMeasures()
    {
        if(radius == null || document == null)
            return;

        int idx = GeometryProperty.Diameter.ordinal();

        // Clearing first drops the values of an earlier conversion, so the getters below return
        // only values derived from this radius.
        document.clear();
        document.setEnd(radius);
        // diameter
        if (null != document.getOrigin())
        {
            // The index given to expandLists and getFormulaSheet is the document index that the
            // constructor linked to the Diameter cell's slot.
            beginCalculation(idx);

            ((AbstractFormula) document).expandLists(document.getSize());

            this.appendPart(idx, ((CalcSheetBase) document).getFormulaSheet(document.getSize()));

            // Radius is the only input listed, so each measure's derivation starts from the radius
            // alone.
            calculateInputs(idx, new int[]{
                GeometryProperty.Radius.ordinal(),
            });

            setCell(idx, document.getOrigin());

            appendPart(idx, document.getStroke());

            endCalculation(idx);
        }

        if (null != document.getStart()) // perimeter
        {
            idx = GeometryProperty.Perimeter.ordinal();
            beginCalculation(idx);

            ((AbstractFormula) document).expandLists(document.getLevel());
            appendPart(idx, ((CalcSheetBase) document).getFormulaSheet(document.getLevel()));

            calculateInputs(idx, new int[]{ GeometryProperty.Radius.ordinal(), });

            setCell(idx, document.getStart());

            appendPart(idx, document.getColor());
            endCalculation(idx);
        }

        if (null != document.getPivot()) // area
        {
            idx = GeometryProperty.Area.ordinal();
            beginCalculation(idx);

            ((AbstractFormula) document).expandLists(document.getCount());
            appendPart(idx, ((CalcSheetBase) document).getFormulaSheet(document.getCount()));

            calculateInputs(idx, new int[]{ GeometryProperty.Radius.ordinal() });

            setCell(idx, document.getPivot());

            this.appendPart(idx, document.getFill());

            endCalculation(idx);
        }  
    }
    
    /**
     * Returns the right side of the reflected, or second-circle, equation, or null while that
     * equation is incomplete.
     */
    public MathNode getResultIfReady() {
        return constraintC.hasBothSides() ? constraintC.getRhs() : null;
    }
    
    /**
     * Classifies the line against the circle by comparing the distance from the centre to the line
     * with the radius: greater means no common point, nearly equal means the line is tangent,
     * smaller means two common points. funcProp1 is the centre, funcProp2 the radius and funcProp3
     * the line. Example: centre (0, 0), line y = 5 and radius 3 give distance 5 > 3, the
     * no-intersection branch.
     */
    public void constructLineCircleRelation(GeometryProperty resultProp, GeometryProperty funcProp1, GeometryProperty funcProp2, GeometryProperty funcProp3) {
        MathNode line = getCellValue(funcProp2.ordinal());
        Equation relation = getCellDesc(funcProp3.ordinal());
        // Returns without writing any steps unless the radius, both centre coordinates and a
        // defined line equation are all present.
        if(line == null
                || !hasBothValues(funcProp1.ordinal())
                || !lineRelations.isDefined(relation))
            return;

        getFirstLineValue(funcProp1.ordinal());
        getSecondLineValue(funcProp1.ordinal());

        MathNode C = line;

        int idx = resultProp.ordinal();

        beginCalculation(idx);

        LineList list = getCalculations(idx);
        
        calculateInputs(idx, new int[]{
            funcProp1.ordinal(),
            funcProp2.ordinal(),
            funcProp3.ordinal(),
        });

        // compare the distance between the center and the line with the radius
        GeometryProperty theoremLeft = GeometryProperty.DistanceBetweenTwoCenters;
        // addPointLineDistanceSteps fills the DistanceBetweenTwoCenters cell and its steps. Those
        // steps are copied into this cell's list, and the value is read back for the comparison.
        addPointLineDistanceSteps(theoremLeft.ordinal(), funcProp1.ordinal(), funcProp3.ordinal());
        list.appendAllFrom(getCalculations(theoremLeft.ordinal()));
        MathNode gl = getCellValue(theoremLeft.ordinal());
        
        list.addItem(new MathLine(formulaFactory.formatTerm(funcProp2.ordinal(), C)));
        Symbol R;
        // The greater test runs before nearlyEquals. The tangent branch therefore gets exactly the
        // values that MathUtils.greater rejects and nearlyEquals accepts.
        if(MathUtils.greater(gl.getValue(), C.getValue())) {
            list.addItem(new MathLine(formulaFactory.compareNumberWith(theoremLeft.ordinal(), funcProp2.ordinal(), Relation.GreaterThan)));
            R = new Symbol("sl", new String[]{Messages.translate("Prosta nie przecina się z okręgiem")});
        } else if(MathUtils.nearlyEquals(gl.getValue(), C.getValue())) {
            list.addItem(new MathLine(formulaFactory.compareNumberWith(theoremLeft.ordinal(), funcProp2.ordinal(), Relation.Equal)));
            R = new Symbol("sl", new String[]{Messages.translate("Prosta jest styczna do okręgu")});
        } else {
            list.addItem(new MathLine(formulaFactory.compareNumberWith(theoremLeft.ordinal(), funcProp2.ordinal(), Relation.LessThan)));
            R = new Symbol("sl", new String[]{Messages.translate("Prosta przecina okrąg w dwóch punktach")});
        }

        // The chosen Symbol, named sl with the translated outcome as its alias, becomes this
        // cell's value and is also shown as the last line.
        setCell(idx, R);
        list.addItem(new MathLine(R.toStrings()));

        endCalculation(idx);
    }
    
    public MathNode getAreaResult() {
        return area;
    }
    
    /**
     * Stores the new perimeter and passes the old and new value on.
     * @param p 
     */
    public void setPerimeter(MathNode p) {
        // Stores the perimeter in its field; rules that derive it write the field through setCell
        // instead.
        MathNode oldValue = perimeter;
        perimeter = p;
        updateValue(GeometryProperty.Perimeter.ordinal(), perimeter, oldValue);
    }
    
    /**
     * Classifies a point against the circle. funcProp1 is the centre, funcProp2 the radius and
     * funcProp3 the point. A point at the centre gets its own message; otherwise the distance
     * between the two points is compared with the radius. Example: centre (1, 1), point (4, 5) and
     * radius 5 give distance 5, the on-circle branch; a radius of 6 gives the inside branch.
     */
    public void constructPointCircleRelation(GeometryProperty resultProp, GeometryProperty funcProp1, GeometryProperty funcProp2, GeometryProperty funcProp3) {
        MathNode P = getCellValue(funcProp2.ordinal());
        
        if(P == null
                || !hasBothValues(funcProp1.ordinal())
                || !hasBothValues(funcProp3.ordinal()))
            return;
        
        MathNode a = getFirstLineValue(funcProp1.ordinal());
        MathNode b = getSecondLineValue(funcProp1.ordinal());
        
        MathNode m = getFirstLineValue(funcProp3.ordinal());
        MathNode n = getSecondLineValue(funcProp3.ordinal());
        
        int idx = resultProp.ordinal();
        
        beginCalculation(idx);
        
        LineList list = getCalculations(idx);
        
        this.calculateInputs(idx, new int[]{
            funcProp1.ordinal(),
            funcProp2.ordinal(),
            funcProp3.ordinal(),
        });
        
        Symbol R;
        // isSamePoint compares the four coordinates numerically; the centre case skips the
        // distance computation entirely.
        if(lineRelations.isSamePoint(a.getValue(), b.getValue(), m.getValue(), n.getValue())) {
            // the point is the center of the circle
            this.addExplanation(idx, new TextFormatter().format(Messages.translate("Punkt ma takie same współrzędne jak środek okręgu")));

            list.addItem(new MathLine(formulaFactory.buildHalvedSquareEquationWithLabels(funcProp3.ordinal(), m, n)));
            list.addItem(new MathLine(formulaFactory.buildHalvedSquareEquationWithLabels(funcProp1.ordinal(), a, b)));
            
            R = new Symbol("sl", new String[]{Messages.translate("Punkt jest środkiem okręgu")});
        } else {
            // compare the distance to the center with the radius
            GeometryProperty left = GeometryProperty.DistanceBetweenTwoCenters;
            
            // addMidpointSteps is called with the centre and the point and writes into the
            // DistanceBetweenTwoCenters cell. Its steps are copied here, and that cell's value is
            // compared with the radius below.
            this.addMidpointSteps(left.ordinal(), funcProp1.ordinal(), funcProp3.ordinal());
            list.appendAllFrom(getCalculations(left.ordinal()));
            // The first copied line gets the distance cell's name as its alternative label, so the
            // copied steps are titled as the distance.
            list.getItem(0).setAltLabel((String) names.get(left.ordinal()));
            MathNode gp = getCellValue(left.ordinal());
            
            list.addItem(new MathLine(formulaFactory.formatTerm(funcProp2.ordinal(), P)));
            if(MathUtils.greater(gp.getValue(), P.getValue())) {
                list.addItem(new MathLine(formulaFactory.compareNumberWith(left.ordinal(), funcProp2.ordinal(), Relation.GreaterThan)));
                R = new Symbol("sl", new String[]{Messages.translate("Punkt leży poza okręgiem")});
            } else if(MathUtils.nearlyEquals(gp.getValue(), P.getValue())) {
                list.addItem(new MathLine(formulaFactory.compareNumberWith(left.ordinal(), funcProp2.ordinal(), Relation.Equal)));
                R = new Symbol("sl", new String[]{Messages.translate("Punkt leży na okręgu")});
            } else {
                list.addItem(new MathLine(formulaFactory.compareNumberWith(left.ordinal(), funcProp2.ordinal(), Relation.LessThan)));
                R = new Symbol("sl", new String[]{Messages.translate("Punkt leży wewnątrz okręgu")});
            }
        }

        setCell(idx, R);
        list.addItem(new MathLine(R.toStrings()));

        endCalculation(idx);
    }
    
    public MathNode getCenterResult() {
        return midpointX;
    }
    
    public MathNode getDiameterResult() {
        return diameter;
    }

    public MathNode getDiameter() {
        return diameter;
    }

    public MathNode getPerimeter() {
        return perimeter;
    }

    public MathNode getRoot1() {
        return areaResult;
    }

    public MathNode getRoot2() {
        return diameterResult;
    }

    /**
     * Like the other equation getters, returns the right side only while both sides exist, so a
     * half-built equation reads as no value.
     */
    public MathNode getStandardFormEquation() {
        return constraintY.hasBothSides() ? constraintY.getRhs() : null;
    }

    public MathNode getReflectedStandardFormEquation() {
        return getResultIfReady();
    }

    /**
     * Rebuilds every output from the current inputs. resetSheets empties the outputs first, then
     * rules are applied in passes until none of them derives anything new.
     */
    @Override
    protected void recalculate()
    {
        resetSheets();

        // ArrayList.clone makes a shallow copy, so adding outputs to set below leaves inputIds
        // unchanged.
        ArrayList<Integer> set = (ArrayList<Integer>) inputIds.clone();
        set.addAll((ArrayList<Integer>) outputIds.clone());

        // A pass that derives anything triggers another pass. The loop ends after a pass in which
        // every tryApplyRule call returns false.
        boolean anyChanges = true;

        // apply the rules until none of them yields a new value
        while (anyChanges)
        {
            anyChanges = false;

            // Within a pass, set is extended only at the end. A property derived here becomes
            // visible to the other rules' input checks on the next pass.
            GeometryProperty idx = GeometryProperty.Root0;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            idx = GeometryProperty.CoefficientGeneralA;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            idx = GeometryProperty.CoefficientGeneralB;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            idx = GeometryProperty.CoefficientGeneralC;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            // A successful Diameter rule marks Perimeter and Area as outputs too, since the
            // measure methods write all of them in the same call.
            idx = GeometryProperty.Diameter;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                markOutput(GeometryProperty.Perimeter.ordinal());
                markOutput(GeometryProperty.Area.ordinal());
                anyChanges = true;
            }

            // the radius is not derived for the transformation constructions
            if (constructionType != ConstructionType.ReflectAboutPoint
                    && constructionType != ConstructionType.ReflectAboutLine
                    && constructionType != ConstructionType.TranslationByVector) {

                idx = GeometryProperty.Radius;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());

                    // A measure that the user entered stays an input; only the measures not found
                    // in inputIds are marked as outputs.
                    if (!inputIds.contains(GeometryProperty.Diameter.ordinal())) {
                        markOutput(GeometryProperty.Diameter.ordinal());
                    }
                    if (!inputIds.contains(GeometryProperty.Perimeter.ordinal())) {
                        markOutput(GeometryProperty.Perimeter.ordinal());
                    }
                    if (!inputIds.contains(GeometryProperty.Area.ordinal())) {
                        markOutput(GeometryProperty.Area.ordinal());
                    }


                    anyChanges = true;
                }
            }

            idx = GeometryProperty.PointX;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            idx = GeometryProperty.PointY;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                anyChanges = true;
            }

            // For Standard the three general coefficient cells are marked as well, matching what
            // solveGeneralForm writes with setCell.
            idx = GeometryProperty.GeneralFormEquation;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());
                 if(constructionType == ConstructionType.Standard) {
                    markOutput(GeometryProperty.CoefficientGeneralA.ordinal());
                    markOutput(GeometryProperty.CoefficientGeneralB.ordinal());
                    markOutput(GeometryProperty.CoefficientGeneralC.ordinal());
                }
                
                anyChanges = true;
            }

            idx = GeometryProperty.StandardFormEquation;
            if (tryApplyRule(idx, set)) {
                markOutput(idx.ordinal());

                // The null test keeps the enum switch from throwing on a null type. General marks
                // the midpoint, the standard coefficients and the radius; RadiusAndTwoPoints marks
                // the midpoint and the coefficients; ThreePoints marks the radius and the
                // midpoint. The other types mark only the equation itself.
                if (null != constructionType) {
                    switch (constructionType) {
                        case Standard:
                            break;
                        case General:
                            markOutput(GeometryProperty.Midpoint.ordinal());
                            markOutput(GeometryProperty.MidpointX.ordinal());
                            markOutput(GeometryProperty.MidpointY.ordinal());
                            markOutput(GeometryProperty.CoefficientA.ordinal());
                            markOutput(GeometryProperty.CoefficientB.ordinal());
                            markOutput(GeometryProperty.Radius.ordinal());
                            break;
                        case RadiusAndTwoPoints:
                            markOutput(GeometryProperty.Midpoint.ordinal());
                            markOutput(GeometryProperty.MidpointX.ordinal());
                            markOutput(GeometryProperty.MidpointY.ordinal());
                            markOutput(GeometryProperty.CoefficientA.ordinal());
                            markOutput(GeometryProperty.CoefficientB.ordinal());
                            break;
                        case ThreePoints:
                            markOutput(GeometryProperty.Radius.ordinal());
                            markOutput(GeometryProperty.Midpoint.ordinal());
                            markOutput(GeometryProperty.MidpointX.ordinal());
                            markOutput(GeometryProperty.MidpointY.ordinal());
                    }
                }

                anyChanges = true;
            }

            // The tangent rule runs only for the Tangent type.
            if (constructionType == ConstructionType.Tangent) {
                idx = GeometryProperty.TangentLine;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }
            }

            // Reflection about a point tries point B, the midpoint, point A and the transformed
            // equation, in that order, on every pass. An aggregate output is marked together with
            // its two coordinate cells.
            if (constructionType == ConstructionType.ReflectAboutPoint) {
                idx = GeometryProperty.PointB;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointBX.ordinal());
                    markOutput(GeometryProperty.PointBY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.Midpoint;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.MidpointX.ordinal());
                    markOutput(GeometryProperty.MidpointY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.PointA;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointAX.ordinal());
                    markOutput(GeometryProperty.PointAY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.ReflectedStandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }
            }


            // Reflection about a line uses the same sequence, followed by the bisector and the
            // random line before the transformed equation.
            if (constructionType == ConstructionType.ReflectAboutLine) {
                idx = GeometryProperty.PointB;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointBX.ordinal());
                    markOutput(GeometryProperty.PointBY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.Midpoint;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.MidpointX.ordinal());
                    markOutput(GeometryProperty.MidpointY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.PointA;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointAX.ordinal());
                    markOutput(GeometryProperty.PointAY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.BisectorLine;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.RandomLine;
                if (tryApplyRule(idx, set)){
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.ReflectedStandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }
            }

            // Translation tries point B, the midpoint and the vector before the transformed
            // equation.
            if (constructionType == ConstructionType.TranslationByVector) {
                idx = GeometryProperty.PointB;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointBX.ordinal());
                    markOutput(GeometryProperty.PointBY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.Midpoint;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.MidpointX.ordinal());
                    markOutput(GeometryProperty.MidpointY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.VectorU;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.VectorUX.ordinal());
                    markOutput(GeometryProperty.VectorUY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.ReflectedStandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }
            }

            // TwoCircles derives the common point, the first circle, the second circle and the
            // descriptive relation. In this block StandardFormEquation is tried a second time in
            // the same pass.
            if (constructionType == ConstructionType.TwoCircles) {
                idx = GeometryProperty.PointA;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointAX.ordinal());
                    markOutput(GeometryProperty.PointAY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.StandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.ReflectedStandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.DescriptiveCondition;
                if (tryApplyRule(idx, set)){
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

            }

            // CircleAndLine derives the common point, the circle equation and the relation text.
            if (constructionType == ConstructionType.CircleAndLine) {
                idx = GeometryProperty.PointA;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    markOutput(GeometryProperty.PointAX.ordinal());
                    markOutput(GeometryProperty.PointAY.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.StandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.DescriptiveCondition;
                if (tryApplyRule(idx, set)){
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

            }

            // CircleAndPoint derives only the circle equation and the relation text.
            if (constructionType == ConstructionType.CircleAndPoint) {
                idx = GeometryProperty.StandardFormEquation;
                if (tryApplyRule(idx, set)) {
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }

                idx = GeometryProperty.DescriptiveCondition;
                if (tryApplyRule(idx, set)){
                    markOutput(idx.ordinal());
                    anyChanges = true;
                }
            }

            // New outputs join set at the end of each pass. Duplicates can accumulate, but
            // contains works the same with them.
            set.addAll((ArrayList<Integer>) outputIds.clone());
        }
    }
    private MathNode A;
    private MathNode C;
    private MathNode D;
    private MathNode G;
    private MathNode H;
    private MathNode I;
    private MathNode J;
    private MathNode K;
    private MathNode L;
    /**
     * O, P and Q keep the last general-form terms from solveGeneralForm: −2A, −2B and A² + B² −
     * r². clear sets them to null.
     */
    private MathNode O;
    private MathNode P;
    private MathNode Q;
    private MathNode R;
    private MathNode S;
    private MathNode T;
    private MathNode U;
    private MathNode V;
    private MathNode W;
    private MathNode X;
    private HintSource model;
    private MathNode t;
    private MathNode w;
    private MathNode x;
    private MathNode y;
    private MathNode z;
    /**
     * problem and hintSource are the same objects as formulaFactory and document, assigned in the
     * constructor.
     */
    private final CircleProblem problem;
    private final HintSource hintSource;
    private TermTriple terms;
    private Equation Y;
    private Equation Z;
    private Equation baseEquation;
    private Equation auxiliaryEquation;
    private Equation intermediateEquation;
    private Equation sourceEquation;
    private Equation targetEquation;
    private Equation resultEquation;

    /**
     * Classifies the relative position of two circles. recalculate passes Midpoint, Radius, PointB
     * and RadiusOfSecondCircle, so m and r are the centres and x and s the radii. Equal centres
     * are either coinciding (equal radii) or concentric. Otherwise the centre distance d, computed
     * by addMidpointSteps, is compared with the sum and the difference of the radii. The outcome
     * Symbol is stored in result.
     */
    public void solveTwoCircles(GeometryProperty result, GeometryProperty m, GeometryProperty x, GeometryProperty r, GeometryProperty s)
    {
        MathNode fa = getCellValue(x.ordinal());
        MathNode pr = getCellValue(s.ordinal());
        if(fa != null && pr != null)
        {
            boolean naM = hasBothValues(m.ordinal());
            boolean naR = hasBothValues(r.ordinal());
            if(naM && naR)
            {
                MathNode xM = getFirstLineValue(m.ordinal());
                MathNode yM = getSecondLineValue(m.ordinal());
                MathNode xR = getFirstLineValue(r.ordinal());
                MathNode yR = getSecondLineValue(r.ordinal());
                int res = result.ordinal();
                beginCalculation(res);
                LineList v = getCalculations(res);
                problem.getFirstComponent(res);
                problem.getSecondComponent(res);
                calculateInputs(res, new int[] {m.ordinal(), x.ordinal(), r.ordinal(), s.ordinal()});
                Symbol eq;
                if(lineRelations.isSamePoint(xM.getValue(), yM.getValue(), xR.getValue(), yR.getValue()))
                {
                    if(MathUtils.nearlyEquals(fa.getValue(), pr.getValue()))
                    {
                        addExplanation(res, new TextFormatter().format(Messages.translate("Okr\u0119gi maj\u0105 takie same r\u00f3wnania, wi\u0119c si\u0119 pokrywaj\u0105")));
                        GeometryProperty k = GeometryProperty.StandardFormEquation;
                        if(getCellDesc(k.ordinal()).hasBothSides())
                        {
                            v.addItem(new MathLine(problem.appendValueLabeled(getCellDesc(k.ordinal()).getLhs().toStrings(), getCellDesc(k.ordinal()).getRhs(), null, false)));
                        }

                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi si\u0119 pokrywaj\u0105")});
                    }
                    else
                    {
                        addExplanation(res, new TextFormatter().format(Messages.translate("Okr\u0119gi maj\u0105 ten sam \u015brodek i r\u00f3\u017cne promienie, wi\u0119c s\u0105 wsp\u00f3\u0142\u015brodkowe")));
                        v.addItem(new MathLine(problem.formatTermAt(m.ordinal(), r.ordinal())));
                        v.addItem(new MathLine(problem.compareNumberWith(x.ordinal(), s.ordinal(), Relation.NotEqual)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi s\u0105 wsp\u00f3\u0142\u015brodkowe")});
                    }
                }
                else
                {
                    GeometryProperty i = GeometryProperty.DistanceBetweenTwoCenters;
                    addMidpointSteps(i.ordinal(), m.ordinal(), r.ordinal());
                    v.appendAllFrom(getCalculations(i.ordinal()));
                    MathNode num = getCellValue(i.ordinal());
                    // These symbols carry the two radius cells' names, so the shown comparisons
                    // read as |r − p| and r + p.
                    Symbol a1 = new Symbol("r", cellTable.getName(x.ordinal()));
                    Symbol b1 = new Symbol("p", cellTable.getName(s.ordinal()));
                    // sum holds |fa − pr|, negated when the difference is below zero, and dif
                    // holds fa + pr. The labels sumF and difF follow the same pairing.
                    MathNode sum = CompositeExpression.subtract(fa, pr);
                    if(MathUtils.less(sum.getValue(), 0.0))
                        sum = CompositeExpression.negate(sum);
                    MathNode dif = CompositeExpression.add(fa, pr);
                    String[] sumF = ExprTags.absoluteValue(CompositeExpression.subtract(a1, b1).toStrings());
                    String[] difF = CompositeExpression.add(a1, b1).toStrings();
                    // The tests run in this order: d > r1 + r2 means apart outside, d ≈ r1 + r2
                    // touching outside, d ≈ |r1 − r2| touching inside, d < |r1 − r2| one circle
                    // inside the other, and anything else two common points. Example with radii 5
                    // and 3: d = 10, 8, 2, 1 and 4 hit the five branches in turn.
                    if(MathUtils.greater(num.getValue(), dif.getValue()))
                    {
                        v.addItem(new MathLine(problem.appendValue(difF, dif)));
                        v.addItem(new MathLine(problem.compareWithLines(i.ordinal(), difF, Relation.GreaterThan)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi s\u0105 roz\u0142\u0105czne zewn\u0119trznie")});
                    }
                    else
                    if(MathUtils.nearlyEquals(num.getValue(), dif.getValue()))
                    {
                        v.addItem(new MathLine(problem.appendValue(difF, dif)));
                        v.addItem(new MathLine(problem.compareWithLines(i.ordinal(), difF, Relation.Equal)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi s\u0105 styczne zewn\u0119trznie")});
                    }
                    else
                    if(MathUtils.nearlyEquals(num.getValue(), sum.getValue()))
                    {
                        v.addItem(new MathLine(problem.appendValue(sumF, sum)));
                        v.addItem(new MathLine(problem.compareWithLines(i.ordinal(), sumF, Relation.Equal)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi s\u0105 styczne wewn\u0119trznie")});
                    }
                    else
                    if(MathUtils.less(num.getValue(), sum.getValue()))
                    {
                        v.addItem(new MathLine(problem.appendValue(sumF, sum)));
                        v.addItem(new MathLine(problem.compareWithLines(i.ordinal(), sumF, Relation.LessThan)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi s\u0105 roz\u0142\u0105czne wewn\u0119trznie")});
                    }
                    else
                    {
                        v.addItem(new MathLine(problem.appendValue(sumF, sum)));
                        v.addItem(new MathLine(problem.appendValue(difF, dif)));
                        Relation lessThan = Relation.LessThan;
                        // The last branch shows |r − p| < d < r + p by nesting one relation inside
                        // the other.
                        v.addItem(new MathLine(problem.relate(sumF, problem.compareWithLines(i.ordinal(), difF, lessThan), lessThan)));
                        eq = new Symbol("sl", new String[] {Messages.translate("Okr\u0119gi maj\u0105 dwa punkty wsp\u00f3lne")});
                    }
                }
                setCell(res, eq);
                v.addItem(new MathLine(eq.toStrings()));
                endCalculation(res);
            }
        }
    }

    public void solveGeneralForm()
    {
        // Nothing is written unless the centre (coefficientA, coefficientB) and the radius are
        // all set. The general-form cell then stays uncalculated.
        if(coefficientA != null && coefficientB != null && radius != null)
        {
            int i = GeometryProperty.GeneralFormEquation.ordinal();
            beginCalculation(i);
            LineList v = getCalculations(i);
            v.addItem(new MathLine(problem.buildDefaultGeneralFormula()));
            // O = −2A and P = −2B, but a literal 0 replaces the product when the centre coordinate
            // is zero; Q = A² + B² − r². Example: centre (2, −3) and r = 4 give O = −4, P = 6, Q =
            // 4 + 9 − 16 = −3, so x² + y² − 4x + 6y − 3 = 0, with general cells A = 4, B = −6 and
            // C = −3.
            if(coefficientA.isZero())
                O = new FractionExpression(0L);
            else
                O = CompositeExpression.negatedProduct(coefficientA, new FractionExpression(2L));
            if(coefficientB.isZero())
                P = new FractionExpression(0L);
            else
                P = CompositeExpression.negatedProduct(coefficientB, new FractionExpression(2L));
            Q = CompositeExpression.sum(CompositeExpression.power(coefficientA, new Fraction(2L)), CompositeExpression.power(coefficientB, new Fraction(2L)), CompositeExpression.negate(CompositeExpression.power(radius, new Fraction(2L))));
            Equation equation = buildConstraint(O, P, Q, null, null);
            // The coefficient cells, which recalculate marks as outputs of this step, hold A, B and
            // C of x² + y² − A·x − B·y + C = 0, the form the general-form formula shows.
            setCell(GeometryProperty.CoefficientGeneralA.ordinal(), CompositeExpression.negate(O));
            setCell(GeometryProperty.CoefficientGeneralB.ordinal(), CompositeExpression.negate(P));
            setCell(GeometryProperty.CoefficientGeneralC.ordinal(), Q);
            // The new equation replaces the GeneralFormEquation cell's Equation object, so
            // getGeneralFormEquation now returns its right side, zero.
            setCellFunction(i, equation);
            v.addItem(new MathLine(problem.appendValueLabeled(equation.getLhs().toStrings(), equation.getRhs(), null, false), LineType.Result));
            endCalculation(i);
        }
    }

    /**
     * Resets every value field, then empties the cell equations and the vector triple in place,
     * then the alternates and second lines through clearCaches, and finally the inherited state.
     * O, P and Q are cleared together with the cell values.
     */
    @Override
    public void clear()
    {
        coefficientA = null;
        coefficientB = null;
        pointAX = null;
        pointAY = null;
        circle = null;
        coefficientZ = null;
        areaResult = null;
        diameterResult = null;
        O = null;
        P = null;
        Q = null;
        coefficientGeneralA = null;
        coefficientGeneralB = null;
        coefficientGeneralC = null;
        coefficientG = null;
        coefficientH = null;
        coefficientI = null;
        coefficientJ = null;
        midpointX = null;
        midpointY = null;
        diameter = null;
        radius = null;
        coefficientS = null;
        area = null;
        perimeter = null;

        // The rows' equations are emptied with clearSides rather than set to null. The getters and
        // the solvers call methods on them directly.
        constraintA.clearSides();
        constraintY.clearSides();
        constraintC.clearSides();
        circleRow.clearSides();
        constraintG.clearSides();
        bisectorLine.clearSides();
        objects.reset();

        descriptiveCondition = null;
        distanceBetweenTwoCenters = null;
        clearCaches();
        super.clear();
    }

    /**
     * Finds the common points of the circle (centre m, radius r2) and the line g. The line is
     * solved for one variable, the circle's standard form is written with plain axis symbols, and
     * EquationSolver3 solves the pair by substitution. The first point goes into the result's
     * components with setCell and a second point with setValue. Without a result, the cell gets
     * the no-solutions text instead.
     */
    public void solveCircleAndLine(GeometryProperty result, GeometryProperty m, GeometryProperty r2, GeometryProperty g)
    {
        MathNode fa = getCellValue(r2.ordinal());
        Equation eq = getCellDesc(g.ordinal());
        if(fa != null && hasBothValues(m.ordinal()) && lineRelations.isDefined(eq))
        {
            MathNode a1 = getFirstLineValue(m.ordinal());
            MathNode a2 = getSecondLineValue(m.ordinal());
            int ordinal = result.ordinal();
            beginCalculation(ordinal);
            LineList v = getCalculations(ordinal);
            // The line equation is cloned, so solving it leaves the RandomLine cell's Equation
            // unchanged.
            Equation res = new Equation(eq.getLhs().clone(), eq.getRhs().clone(), eq.getOperator());
            // Whether y occurs in lhs − rhs sets the flag passed to createPair, which chooses the
            // variable the line is solved for.
            boolean xToY = ExprUtils.containsVariable(CompositeExpression.subtract(res.getLhs(), res.getRhs()), "y");
            EquationSolver solver = EquationSolver.createPair(res.getLhs(), res.getRhs(), !xToY);
            ArrayList steps = solver.buildSolution();
            // d is the line in the form "variable = solved expression"; it becomes the first
            // equation of the system.
            Equation d = new Equation(new Symbol(solver.getVariables().getPrimaryName(), solver.getVariables().getTokens()), solver.getSimplified(), Relation.Equal);
            calculateInputs(ordinal, new int[] {m.ordinal(), r2.ordinal(), g.ordinal()});
            ((LineList)steps.get(1)).getLine(0).setAltLabel((String)names.get(g.ordinal()));
            ((LineList)steps.get(1)).peekLast().setFixed(true);
            // Index 1 of buildSolution's result is taken as the LineList of steps. Its first line
            // is relabelled with the line cell's name and its last line is fixed before the list
            // is appended.
            v.appendList((LineList)steps.get(1));
            Equation lResult = buildConstraint(a1, a2, fa, null, null, false, true);
            // Each axis symbol is replaced by a new Symbol whose only alias is its own label.
            lResult.setLhs(lResult.getLhs().substitute(problem.getXLabel(), new Symbol(problem.getXLabel(), new String[] {
                problem.getXLabel()
            })));
            lResult.setLhs(lResult.getLhs().substitute(problem.getYLabel(), new Symbol(problem.getYLabel(), new String[] {
                problem.getYLabel()
            })));
            v.addItem(new MathLine(problem.appendValue(lResult.getLhs().toStrings(), lResult.getRhs()), (String)names.get(Integer.valueOf(GeometryProperty.StandardFormEquation.ordinal()))));
            v.peekLast().setLabel(Messages.translate("Rozwi\u0105zujemy uk\u0142ad r\u00f3wna\u0144"));
            EquationSolver3 solver3 = new EquationSolver3(false);
            solver3.setAutoRecalc(false);
            solver3.setLeftSide1(d.getLhs());
            solver3.setRightSide1(d.getRhs());
            solver3.setLeftSide2(lResult.getLhs());
            solver3.setRightSide2(lResult.getRhs());
            solver3.solveGeneral();
            v.appendAllFrom(solver3.getCalculations(EquationSolver3.SolveMethod.BySubstitution.getCode()));
            if(!solver3.hasResult())
            {
                String as[] = new String[1];
                String s = as[0] = Messages.translate("Brak rozwi\u0105za\u0144");
                v.append(new MathLine(as, 0, 0));
                // clearValues empties the point and stores the no-solutions text only when the
                // cell has no text yet.
                clearValues(ordinal, s);
            } else
            {
                MathNode val = solver3.getResultX();
                MathNode valY = solver3.getResultY();
                setCell(problem.getFirstComponent(ordinal), val);
                setCell(problem.getSecondComponent(ordinal), valY);
                MathNode altX;
                MathNode altY;
                // A second intersection point is taken only when the solver holds all its
                // temporary results. Its coordinates are read as linked cells and stored as the
                // cell's alternate values.
                if(solver3.hasAllTemps())
                {
                    altX = solver3.getLinkedCell(TermType.ResultX.ordinal());
                    altY = solver3.getLinkedCell(TermType.ResultY.ordinal());
                    setValue(problem.getFirstComponent(ordinal), altX);
                    setValue(problem.getSecondComponent(ordinal), altY);
                } else
                {
                    altX = null;
                    altY = null;
                }
                v.addItem(new MathLine(problem.buildHalvedSquareEquationWithLabels(ordinal, val, valY), LineType.Result));
                if(altX != null)
                {
                    v.addItem(new MathLine(problem.buildHalvedSquareEquationWithLabels(ordinal, altX, altY), LineType.Result));
                }
            }
            endCalculation(ordinal);
        }
    }

    // Clears the point's values and keeps the text that tells why it has none.
    private void clearValues(int id, String text) {
        // The point's values are emptied first, so only the explanatory text remains.
        clearValues(id);
        putTextIfAbsent(id, text);
    }

    public MathNode getCenter()
    {
        return Y.hasBothSides() ? Y.getRhs() : null;
    }

    /**
     * Decides whether the auto-calculating steps may run; buildStandardFormStep and solveSteps
     * check it first. Standard needs the centre plus any one of radius, diameter, perimeter or
     * area among the inputs. General needs all three general coefficients, and Tangent needs the
     * centre, the radius and point A. Every other type returns false. Only entered inputs count,
     * not derived outputs.
     */
    @Override
    public boolean isAutoCalc()
    {
        if(constructionType == ConstructionType.Standard)
        {
            if(!inputIds.contains(Integer.valueOf(GeometryProperty.CoefficientA.ordinal())) || !inputIds.contains(Integer.valueOf(GeometryProperty.CoefficientB.ordinal())))
                return false;
            return inputIds.contains(Integer.valueOf(GeometryProperty.Radius.ordinal())) || inputIds.contains(Integer.valueOf(GeometryProperty.Diameter.ordinal())) || inputIds.contains(Integer.valueOf(GeometryProperty.Perimeter.ordinal())) || inputIds.contains(Integer.valueOf(GeometryProperty.Area.ordinal()));
        }
        if(constructionType == ConstructionType.General)
            return inputIds.contains(Integer.valueOf(GeometryProperty.CoefficientGeneralA.ordinal())) && inputIds.contains(Integer.valueOf(GeometryProperty.CoefficientGeneralB.ordinal())) && inputIds.contains(Integer.valueOf(GeometryProperty.CoefficientGeneralC.ordinal()));
        if(constructionType == ConstructionType.Tangent)
            return inputIds.contains(Integer.valueOf(GeometryProperty.CoefficientA.ordinal())) && inputIds.contains(Integer.valueOf(GeometryProperty.CoefficientB.ordinal())) && inputIds.contains(Integer.valueOf(GeometryProperty.Radius.ordinal())) && inputIds.contains(Integer.valueOf(GeometryProperty.PointAX.ordinal())) && inputIds.contains(Integer.valueOf(GeometryProperty.PointAY.ordinal()));
        else
            return false;
    }

    /**
     * Intersects two circles by subtracting their expanded equations: the squares cancel, leaving
     * a linear equation that is solved for one variable and put back into the first circle.
     * Example: x² + y² = 25 and (x − 6)² + y² = 25 give 12x − 36 = 0, so x = 3 without y, then y²
     * = 16, giving the points (3, 4) and (3, −4). The first point is stored with setCell and the
     * second with setValue.
     */
    public void solveCircleSystem(GeometryProperty result, GeometryProperty centre1,
            GeometryProperty radius1, GeometryProperty centre2, GeometryProperty radius2)
    {
        MathNode fa = getCellValue(radius1.ordinal());
        MathNode pr = getCellValue(radius2.ordinal());
        if(fa != null && pr != null)
        {
            boolean naM = hasBothValues(centre1.ordinal());
            boolean naR = hasBothValues(centre2.ordinal());
            if(naM && naR)
            {
                MathNode xM = getFirstLineValue(centre1.ordinal());
                MathNode yM = getSecondLineValue(centre1.ordinal());
                MathNode xR = getFirstLineValue(centre2.ordinal());
                MathNode yR = getSecondLineValue(centre2.ordinal());
                int res = result.ordinal();
                beginCalculation(res);
                LineList v = getCalculations(res);
                // x and y start as the result cell's two component indices; y is reassigned below.
                int x = problem.getFirstComponent(res);
                int y = problem.getSecondComponent(res);
                calculateInputs(res, new int[] {centre1.ordinal(), radius1.ordinal(), centre2.ordinal(), radius2.ordinal()});

                EquationSolver3 solver = new EquationSolver3(false);

                // This unsimplified pair shows the equations with the centres and radii
                // substituted. circ1 and circ2 below are the simplified forms that are then
                // expanded.
                MathLine h = new MathLine(solver.getFormatter().formatEquationPair(formatEquation(xM, yM, fa, null, null, false, false), formatEquation(xR, yR, pr, null, null, false, false)));
                h.setAltLabel(Messages.translate("Rozwi\u0105zujemy uk\u0142ad r\u00f3wna\u0144"));
                v.addItem(h);

                Equation circ1 = buildConstraint(xM, yM, fa, null, null, false, true);
                Equation circ2 = buildConstraint(xR, yR, pr, null, null, false, true);
                v.addItem(new MathLine(solver.getFormatter().formatEquationPair(problem.equate(circ1.getLhs().toStrings(), circ1.getRhs().toStrings()), problem.equate(circ2.getLhs().toStrings(), circ2.getRhs().toStrings()))));

                String eqStr = "Wykonanie dzia\u0142a\u0144";
                TextValue actions = new TextFormatter().format(Messages.translate(eqStr));

                // The left sides are reset in place before the expanded pair is shown. The
                // previous line already holds its strings, so it keeps the earlier form.
                circ1.getLhs().reset();
                circ2.getLhs().reset();

                v.addItem(new MathLine(solver.getFormatter().formatEquationBlock(problem.equate(circ1.getLhs().toStrings(), circ1.getRhs().toStrings()),
                        problem.equate(circ2.getLhs().toStrings(), circ2.getRhs().toStrings()), null, true, true), actions));

                Symbol symbol1 = new Symbol(problem.getXLabel(), problem.getXNames());
                Symbol symbol2 = new Symbol(problem.getYLabel(), problem.getYNames());
                eqStr = "Odj\u0119cie r\u00f3wna\u0144 stronami";
                TextValue differenceTitle = new TextFormatter().format(Messages.translate(eqStr));

                // subtract the second equation from the first, side by side
                CompositeExpression expr = new CompositeExpression(circ1.getLhs().clone(), CompositeExpression.Operator.Addition);
                expr.append(CompositeExpression.negate(circ2.getLhs()));

                // circ2 is overwritten with the difference on both sides, while circ1 stays whole
                // for the substitution later.
                circ2.setLhs(expr);

                expr = new CompositeExpression(circ1.getRhs().clone(), CompositeExpression.Operator.Addition);
                expr.append(CompositeExpression.negate(circ2.getRhs()));

                circ2.setRhs(expr);

                v.addItem(new MathLine(problem.equate(circ2.getLhs().toStrings(), circ2.getRhs().toStrings()), differenceTitle));

                circ2.getLhs().reset();
                circ2.getRhs().reset();

                eqStr = "Redukcja wyraz\u00f3w podobnych";
                TextValue reductionTitle = new TextFormatter().format(Messages.translate(eqStr));

                v.addItem(new MathLine(problem.equate(circ2.getLhs().toStrings(), circ2.getRhs().toStrings()), reductionTitle));

                // the variable to solve for, and the one left over
                int solvedIndex;
                // If x is still in the difference, the difference is solved for x; otherwise it is
                // solved for y.
                if(CompositeExpression.containsSymbol(circ2.getLhs(), symbol1))
                    solvedIndex = x;
                else
                    solvedIndex = y;
                // When y is the solved variable, y is set to x's index. From here on, solvedIndex
                // is the solved component and y the other one, and otherSymbol follows the same
                // test. Example: a difference without x leaves solvedIndex at the second component
                // and y at the first.
                if(solvedIndex != x)
                    y = x;
                Symbol solvedSymbol;
                if(solvedIndex == x)
                    solvedSymbol = symbol1;
                else
                    solvedSymbol = symbol2;
                Symbol otherSymbol;
                if(y == x)
                    otherSymbol = symbol1;
                else
                    otherSymbol = symbol2;

                addExplanation(res, new TextFormatter().format(Messages.translate("Obliczamy %s"), new String[][] {
                    {
                        solvedSymbol.getName()
                    }}));

                // Solves the linear difference for solvedSymbol, with otherSymbol treated as a
                // parameter.
                EquationSolver solver2_1 = new EquationSolver(circ2.getLhs(), circ2.getRhs(), Relation.Equal);

                ArgumentSlot fromSlot = new ArgumentSlot();
                fromSlot.setTokens(new String[] { solvedSymbol.getName()});
                fromSlot.setTransparency(solvedIndex == x ? problem.getXDomain() : problem.getYDomain());

                ArgumentSlot toSlot = new ArgumentSlot();
                toSlot.setTokens(new String[] { otherSymbol.getName()});
                toSlot.setTransparency(y == x ? problem.getXDomain() : problem.getYDomain());

                solver2_1.setXVariable(toSlot);
                solver2_1.setVariables(fromSlot);

                v.appendList((LineList)solver2_1.buildSolution().get(1));

                if(!solver2_1.hasSolution())
                {
                    String as[] = new String[1];
                    String s = as[0] = Messages.translate("Brak rozwi\u0105za\u0144");
                    v.append(new MathLine(as, 0, 0));
                    clearValues(res, s);
                } else
                if(!solver2_1.hasAlternative() || !solver2_1.getAlternative().hasInfiniteRoots())
                {
                    // expressed is the solved variable as a function of the other one.
                    // dependsOnOther records whether each root of the quadratic must be put back
                    // into it.
                    MathNode expressed = solver2_1.getSimplified();
                    boolean dependsOnOther = CompositeExpression.containsSymbol(expressed, solvedIndex != x ? symbol1 : symbol2);
                    eqStr = "Wracamy do pierwszego r\u00f3wnania w uk\u0142adzie r\u00f3wna\u0144";
                    TextValue equationTitle = new TextFormatter().format(Messages.translate(eqStr));

                    v.addItem(new MathLine(problem.equate(circ1.getLhs().toStrings(), circ1.getRhs().toStrings()), equationTitle));

                    // Substituting into circ1 leaves a quadratic in the other variable alone.
                    circ1.setLhs(circ1.getLhs().substitute(fromSlot.getPrimaryName(), expressed.clone()));

                    addExplanation(res, new TextFormatter().format(Messages.translate("Wstawiamy %s do r\u00f3wnania"), new String[][] {
                        {
                            solvedSymbol.getName()
                        }}));

                    EquationSolver secondSolver = new EquationSolver(circ1.getLhs(), circ1.getRhs(), Relation.Equal);

                    secondSolver.setVariables(toSlot);

                    v.appendList((LineList)secondSolver.buildSolution().get(1));

                    if(!secondSolver.hasDisplayableSolution())
                    {
                        String al[] = new String[1];
                        String s = al[0] = Messages.translate("Brak rozwi\u0105za\u0144");
                        v.append(new MathLine(al, 0, 0));
                        clearValues(res, s);
                    } else
                    {
                        MathNode part1;
                        MathNode part2;
                        // Two roots come from the solver's alternative. Otherwise the single
                        // simplified value is used, and part2 stays null.
                        if(secondSolver.hasAlternative() && secondSolver.getAlternative().hasTwoRoots())
                        {
                            part1 = (MathNode)secondSolver.getAlternative().getRoots().get(0);
                            part2 = (MathNode)secondSolver.getAlternative().getRoots().get(1);
                        } else
                        {
                            part1 = secondSolver.getSimplified();
                            part2 = null;
                        }

                        if(part2 != null)
                        {
                            String[] strs = problem.prependLabel(Messages.translate("Dla "), problem.appendValueLabeled(otherSymbol.toStrings(), part1, null, false));
                            v.addItem(new MathLine(strs, LineType.Text));
                            v.incrementDepth();
                        }

                        MathNode solvedValue;
                        if(dependsOnOther)
                        {
                            v.addItem(new MathLine(problem.appendValue(solvedSymbol.toStrings(), expressed)));
                            // A clone is substituted, so expressed stays general for use with the
                            // second root.
                            solvedValue = expressed.clone().substitute(toSlot.getPrimaryName(), part1.clone());
                            v.addItem(new MathLine(problem.appendValueLabeled(solvedSymbol.toStrings(), solvedValue, null, false)));
                            solvedValue.reset();
                            v.addItem(new MathLine(problem.appendValue(solvedSymbol.toStrings(), solvedValue)));
                        } else
                        {
                            solvedValue = expressed;
                        }

                        // The first point is stored with setCell in both components.
                        // getFirstLineValue and getSecondLineValue then read it back for the
                        // result line.
                        setCell(y, part1);
                        setCell(solvedIndex, solvedValue);

                        v.addItem(new MathLine(problem.buildHalvedSquareEquationWithLabels(res, getFirstLineValue(res), getSecondLineValue(res)), LineType.Result));

                        if(part2 != null)
                        {
                            v.decrementDepth();
                        }

                        if(part2 != null)
                        {
                            String[] strs = problem.prependLabel(Messages.translate("Dla "), problem.appendValueLabeled(otherSymbol.toStrings(), part2, null, false));
                            v.addItem(new MathLine(strs, LineType.Text));
                            v.incrementDepth();
                            if(dependsOnOther)
                            {
                                v.addItem(new MathLine(problem.appendValue(solvedSymbol.toStrings(), expressed), null, true));
                                expressed = expressed.substitute(toSlot.getPrimaryName(), part2.clone());
                                v.addItem(new MathLine(problem.appendValueLabeled(solvedSymbol.toStrings(), expressed, null, false)));
                                expressed.reset();
                                v.addItem(new MathLine(problem.appendValue(solvedSymbol.toStrings(), expressed)));
                            }

                            // The second point goes into the alternate slots through setValue and
                            // is read back with getFirstAltValue and getSecondAltValue.
                            setValue(y, part2);
                            setValue(solvedIndex, expressed);

                            v.addItem(new MathLine(problem.buildHalvedSquareEquationWithLabels(res, getFirstAltValue(res), getSecondAltValue(res)), LineType.Result));

                            v.decrementDepth();
                        }
                    }
                } else
                {
                    // With infinitely many solutions, the cell is marked degenerate and gets no
                    // point.
                    String as[] = {Messages.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144")};
                    v.append(new MathLine(as, 0, 0));
                    markDegenerate(res);
                }
                endCalculation(res);
            }
        }
    }

    /**
     * Reports the change through updateValue. buildStandardFormStep writes the field directly, and
     * rule steps write it through setCell, both without this report.
     */
    public void setRadius(MathNode radius)
    {
        MathNode previousRadius = this.radius;
        this.radius = radius;
        updateValue(GeometryProperty.Radius.ordinal(), this.radius, previousRadius);
    }
    private MathNode cachedTerm;
    private MathNode firstPointX;
    private MathNode firstPointY;
    private MathNode secondPointX;
    private MathNode secondPointY;
    private MathNode thirdPointX;
    private MathNode thirdPointY;
    private MathNode otherPointX;
    private MathNode otherPointY;
    private MathNode coefficientC;
    private MathNode pendingTerm;
    private MathNode workingTerm;
    private MathNode resultValue;
    private MathNode extraTerm;
    private MathNode shiftX;
    private MathNode shiftY;
    private Equation constraintZ;
    private Equation bisectorLineConstraint;

    // Solves for the requested coordinate using the general-form coefficients and the other coordinate.
    public void solveQuadraticForPoint(GeometryProperty requested) {
        // Works from x² + y² − A·x − B·y + C = 0. For PointX with y = v given, the quadratic is x²
        // − A·x + (v² − B·v + C) = 0; for the other coordinate, A and B swap roles. squaredCoef is
        // the requested variable's linear coefficient. Example: A = 2, B = 4, C = −20 and y = 2
        // give x² − 2x − 24 = 0, discriminant 100, and roots 6 and −4.
        GeometryProperty given = requested == GeometryProperty.PointX ? GeometryProperty.PointY : GeometryProperty.PointX;
        MathNode givenValue = getCellValue(given.ordinal());
        if (givenValue == null || this.coefficientGeneralA == null || this.coefficientGeneralB == null || this.coefficientGeneralC == null) return;
        int requestedOrd = requested.ordinal();
        beginCalculation(requestedOrd);
        LineList steps = getCalculations(requestedOrd);
        MathNode squaredCoef = requested == GeometryProperty.PointX ? this.coefficientGeneralA : this.coefficientGeneralB;
        MathNode linearCoef = requested == GeometryProperty.PointX ? this.coefficientGeneralB : this.coefficientGeneralA;
        steps.addItem(new MathLine(this.formatConstraint(this.coefficientGeneralA, this.coefficientGeneralB, this.coefficientGeneralC)));
        steps.addItem(new MathLine(this.formulaFactory.formatTerm(given.ordinal(), givenValue)));
        steps.addItem(new MathLine(this.formatConstraint(this.coefficientGeneralA, this.coefficientGeneralB, this.coefficientGeneralC)));
        QuadraticFunction quadratic = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
        quadratic.getFormatter().setVariable(this.cellTable.getSlot(requestedOrd));
        quadratic.setCoefficientA(new FractionExpression(1L));
        quadratic.setCoefficientB(CompositeExpression.negate(squaredCoef));
        quadratic.setCoefficientC(CompositeExpression.sum(CompositeExpression.power(givenValue, new Fraction(2L)), CompositeExpression.multiply(CompositeExpression.negate(linearCoef), givenValue), this.coefficientGeneralC));
        steps.addItem(quadratic.buildZeroEquation());
        this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.Discriminant.ordinal(), true), 0);
        this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.DiscriminantSquareRoot.ordinal(), true), 0);
        // A negative discriminant stores a text Symbol instead of a number. Zero stores the single
        // root. A positive discriminant stores one root as the value and the other as the
        // alternate through setValue.
        if (quadratic.isDiscriminantNegative()) {
            this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.Root1.ordinal(), true), 0);
            this.setCell(requestedOrd, new Symbol("0s", new String[]{Messages.translate("Brak rozwiązań")}));
        } else if (quadratic.isDiscriminantZero()) {
            MathNode onlyRoot = quadratic.getRoot1();
            this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.Root0.ordinal(), true), 0);
            steps.addItem(new MathLine(this.formulaFactory.formatTerm(requestedOrd, onlyRoot), 0, 0, FontStyle.NormalBold));
            this.setCell(requestedOrd, onlyRoot);
        } else {
            this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.Root1.ordinal(), true), 0);
            this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.Root2.ordinal(), true), 0);
            String[] ins = new String[]{Messages.translate("Dwa rozwiązania:")};
            steps.addItem(new MathLine(ins, 0, 0));
            steps.addItem(new MathLine(this.formulaFactory.formatTerm(requestedOrd, quadratic.getRoot1()), 0, 0, FontStyle.NormalBold));
            steps.addItem(new MathLine(this.formulaFactory.formatTerm(requestedOrd, quadratic.getRoot2()), 0, 0, FontStyle.NormalBold));
            this.setCell(requestedOrd, quadratic.getRoot1());
            this.setValue(requestedOrd, quadratic.getRoot2());
        }
        this.endCalculation(requestedOrd);
    }

    // Solves for the requested coordinate using the midpoint, the radius and the other coordinate.
    public void solveLinearForPoint(GeometryProperty requested) {
        // Works from (x − A)² + (y − B)² = r². For PointX with y = v given, the code forms x² −
        // 2A·x + (A² + (v − B)² − r²) = 0. Example: centre (1, 2), r = 5 and y = 5 give x² − 2x −
        // 15 = 0, with roots 5 and −3; the same three discriminant outcomes as in
        // solveQuadraticForPoint follow.
        GeometryProperty requestedEnum = requested;
        GeometryProperty given = requested == GeometryProperty.PointX ? GeometryProperty.PointY : GeometryProperty.PointX;
        MathNode givenValue = this.getCellValue(given.ordinal());
        if (givenValue == null || this.coefficientA == null || this.coefficientB == null || this.radius == null) return;
        int requestedOrd = requested.ordinal();
        beginCalculation(requestedOrd);
        LineList steps = getCalculations(requestedOrd);
        MathNode squaredCoef = requestedEnum == GeometryProperty.PointX ? this.coefficientA : this.coefficientB;
        MathNode linearCoef = requestedEnum == GeometryProperty.PointX ? this.coefficientB : this.coefficientA;
        steps.addItem(new MathLine(this.formatPointConstraint(this.coefficientA, this.coefficientB, this.radius)));
        steps.addItem(new MathLine(this.formulaFactory.formatTerm(given.ordinal(), givenValue)));
        steps.addItem(new MathLine(this.formatEquation(this.coefficientA, this.coefficientB, this.radius, this.shiftX, this.shiftY, false, true)));
        CompositeExpression.Operator operator = CompositeExpression.Operator.Addition;
        CompositeExpression circleLhs;
        // The displayed substitution keeps the x term first. When x is given, its numeric square
        // comes first; otherwise the squared x bracket comes first and the numeric y square
        // follows.
        if (given == GeometryProperty.PointX) {
            circleLhs = new CompositeExpression(new CompositeExpression(CompositeExpression.add(givenValue, CompositeExpression.negate(linearCoef)), new Fraction(2L)), operator);
            CompositeExpression expres1 = new CompositeExpression(new Symbol(this.formulaFactory.getYLabel(), this.formulaFactory.getYNames()), operator, new Fraction(2L));
            expres1.addOperand(CompositeExpression.negate(squaredCoef));
            expres1.normalize();
            circleLhs.addOperand(expres1);
        } else {
            CompositeExpression expres2 = new CompositeExpression(new Symbol(this.formulaFactory.getXLabel(), this.formulaFactory.getXNames()), operator, new Fraction(2L));
            expres2.addOperand(CompositeExpression.negate(squaredCoef));
            expres2.normalize();
            circleLhs = new CompositeExpression(expres2, operator);
            circleLhs.addOperand(new CompositeExpression(CompositeExpression.add(givenValue, CompositeExpression.negate(linearCoef)), new Fraction(2L)));
        }
        circleLhs.addOperand(CompositeExpression.negate(CompositeExpression.power(this.radius, new Fraction(2L))));
        steps.addItem(new MathLine(this.formulaFactory.equate(circleLhs.toStrings(), new FractionExpression(0L).toStrings())));
        QuadraticFunction quadratic = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
        quadratic.getFormatter().setVariable(this.cellTable.getSlot(requestedOrd));
        quadratic.setCoefficientA(new FractionExpression(1L));
        quadratic.setCoefficientB(CompositeExpression.multiply(squaredCoef, new FractionExpression(-2L)));
        quadratic.setCoefficientC(CompositeExpression.sum(CompositeExpression.power(squaredCoef, new Fraction(2L)), CompositeExpression.power(CompositeExpression.add(givenValue, CompositeExpression.negate(linearCoef)), new Fraction(2L)), CompositeExpression.negate(CompositeExpression.power(this.radius, new Fraction(2L)))));
        steps.addItem(quadratic.buildZeroEquation());
        this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.Discriminant.ordinal(), true), 0);
        this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.DiscriminantSquareRoot.ordinal(), true), 0);
        if (quadratic.isDiscriminantNegative()) {
            this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.Root1.ordinal(), true), 0);
            this.setCell(requestedOrd, new Symbol("0s", new String[]{Messages.translate("Brak rozwiązań")}));
        } else if (quadratic.isDiscriminantZero()) {
            this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.Root0.ordinal(), true), 0);
            MathNode onlyRoot = quadratic.getRoot1();
            steps.addItem(new MathLine(this.formulaFactory.formatTerm(requestedOrd, onlyRoot), 0, 0, FontStyle.NormalBold));
            this.setCell(requestedOrd, onlyRoot);
        } else {
            this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.Root1.ordinal(), true), 0);
            this.appendList(requestedOrd, quadratic.getSheet(EquationVariable.Root2.ordinal(), true), 0);
            String[] ins = new String[]{Messages.translate("Dwa rozwiązania:")};
            steps.addItem(new MathLine(ins, 0, 0));
            steps.addItem(new MathLine(this.formulaFactory.formatTerm(requestedOrd, quadratic.getRoot1()), 0, 0, FontStyle.NormalBold));
            steps.addItem(new MathLine(this.formulaFactory.formatTerm(requestedOrd, quadratic.getRoot2()), 0, 0, FontStyle.NormalBold));
            this.setCell(requestedOrd, quadratic.getRoot1());
            this.setValue(requestedOrd, quadratic.getRoot2());
        }
        this.endCalculation(requestedOrd);
    }

    public MathNode getTangentLine() {
        MathNode tangentLine = null;
        if (this.circleRow.hasBothSides()) {
            tangentLine = this.circleRow.getRhs();
        }
        return tangentLine;
    }

    /**
     * Derives the radius and the other measures from one given measure; callers in this class pass
     * only Diameter, Perimeter or Area. The document is cleared and seeded by the switch. Each
     * measure the document then reports gets a calculation block with the given measure as its
     * input, and the given measure's own block is skipped. Nothing happens when that measure has
     * no value.
     */
    public void updateMeasures(GeometryProperty geomType) {
        MathNode value = getCellValue(geomType.ordinal());
        if (value == null || this.document == null) return;
        int radiusOrd = GeometryProperty.Radius.ordinal();
        this.document.clear();
        switch (geomType) {
            case Diameter: {
                this.document.setPivot(value);
                break;
            }
            case Area: {
                this.document.setCenter(value);
                break;
            }
            case Perimeter: {
                this.document.setOrigin(value);
            }
        }
        // The radius block comes first, so the Radius cell is filled before the other measures. It
        // has no skip test because Radius never reaches this method.
        if (this.document.getEnd() != null) {
            beginCalculation(radiusOrd);
            HintSource hintSource = this.document;
            ((AbstractFormula) hintSource).expandLists(hintSource.getIndex());
            HintSource hintSource2 = this.document;
            this.appendPart(radiusOrd, ((CalcSheetBase) hintSource2).getFormulaSheet(hintSource2.getIndex()));
            this.calculateInputs(radiusOrd, new int[]{geomType.ordinal()});
            this.setCell(radiusOrd, this.document.getEnd());
            this.appendPart(radiusOrd, this.document.getPaint());
            this.endCalculation(radiusOrd);
        }
        if (geomType != GeometryProperty.Diameter && this.document.getOrigin() != null) {
            int diameterOrd = GeometryProperty.Diameter.ordinal();
            this.beginCalculation(diameterOrd);
            HintSource hintSource = this.document;
            ((AbstractFormula) hintSource).expandLists(hintSource.getSize());
            HintSource hintSource2 = this.document;
            this.appendPart(diameterOrd, ((CalcSheetBase) hintSource2).getFormulaSheet(hintSource2.getSize()));
            this.calculateInputs(diameterOrd, new int[]{geomType.ordinal()});
            this.setCell(diameterOrd, this.document.getOrigin());
            this.appendPart(diameterOrd, this.document.getStroke());
            this.endCalculation(diameterOrd);
        }
        if (geomType != GeometryProperty.Area && this.document.getPivot() != null) {
            int areaOrd = GeometryProperty.Area.ordinal();
            this.beginCalculation(areaOrd);
            HintSource hintSource = this.document;
            ((AbstractFormula) hintSource).expandLists(hintSource.getCount());
            HintSource hintSource2 = this.document;
            this.appendPart(areaOrd, ((CalcSheetBase) hintSource2).getFormulaSheet(hintSource2.getCount()));
            this.calculateInputs(areaOrd, new int[]{geomType.ordinal()});
            this.setCell(areaOrd, this.document.getPivot());
            this.appendPart(areaOrd, this.document.getFill());
            this.endCalculation(areaOrd);
        }
        if (geomType != GeometryProperty.Perimeter && this.document.getStart() != null) {
            int perimeterOrd = GeometryProperty.Perimeter.ordinal();
            this.beginCalculation(perimeterOrd);
            HintSource hintSource = this.document;
            ((AbstractFormula) hintSource).expandLists(hintSource.getLevel());
            HintSource hintSource2 = this.document;
            this.appendPart(perimeterOrd, ((CalcSheetBase) hintSource2).getFormulaSheet(hintSource2.getLevel()));
            this.calculateInputs(perimeterOrd, new int[]{geomType.ordinal()});
            this.setCell(perimeterOrd, this.document.getStart());
            this.appendPart(perimeterOrd, this.document.getColor());
            this.endCalculation(perimeterOrd);
        }
    }

    public ConstructionType getMode() {
        return this.constructionType;
    }

    public MathNode getResult() {
        return this.resultValue;
    }

    /**
     * Validates one entered value and returns the diagnostics, which may be empty. Function cells
     * pass without checks, a symbolic value passes only when ExprUtils.isPositive accepts it, and
     * a numeric overflow is an error. The switch then narrows the allowed Range for a few
     * ordinals, and validateRange judges the value against it.
     */
    @Override
    protected Diagnostics evaluateCell(int ordinal, MathNode node) {
        GeometryProperty property = GeometryProperty.values()[ordinal];
        Diagnostics diagnostics = new Diagnostics(ordinal, this.cellTable.getTokens(ordinal));
        Range range = new Range(node.getValue());
        if (this.isFunction(ordinal)) return diagnostics;
        if (CompositeExpression.isSymbolic(node)) {
            if (ExprUtils.isPositive(node)) return diagnostics;
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            return diagnostics;
        }
        if (MathUtils.isOverflow(range.getValue())) {
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            return diagnostics;
        }
        switch (property.ordinal()) {
            // Coordinate ordinals pass the new value, in its own position among the six
            // coordinates, to the point checks: a collinearity check for ThreePoints and a
            // distinct-point check for TwoPoints.
            case 15: {
                if (this.constructionType != ConstructionType.ThreePoints) break;
                solverHelper.validateCollinearPoints(diagnostics, this.firstPointX, this.firstPointY, node, this.secondPointY, this.thirdPointX, this.thirdPointY);
                break;
            }
            // For these ordinals a value at or below 0 gets a lower bound of 0, which
            // validateRange then applies; a positive value leaves the range open.
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 40: {
                if (!MathUtils.lessOrEqual(range.getValue(), 0.0)) break;
                range.setLowerBound(0.0);
                range.setLowerSet(true);
                break;
            }
            case 13: {
                if (this.constructionType == ConstructionType.TwoPoints) {
                    solverHelper.validateDistinctPoint(diagnostics, this.firstPointX, node, this.otherPointX, this.otherPointY);
                    break;
                }
                if (this.constructionType != ConstructionType.ThreePoints) break;
                solverHelper.validateCollinearPoints(diagnostics, this.firstPointX, node, this.secondPointX, this.secondPointY, this.thirdPointX, this.thirdPointY);
                break;
            }
            case 12: {
                if (this.constructionType == ConstructionType.TwoPoints) {
                    solverHelper.validateDistinctPoint(diagnostics, node, this.firstPointY, this.otherPointX, this.otherPointY);
                    break;
                }
                if (this.constructionType != ConstructionType.ThreePoints) break;
                solverHelper.validateCollinearPoints(diagnostics, node, this.firstPointY, this.secondPointX, this.secondPointY, this.thirdPointX, this.thirdPointY);
                break;
            }
            case 16: {
                if (this.constructionType != ConstructionType.ThreePoints) break;
                solverHelper.validateCollinearPoints(diagnostics, this.firstPointX, this.firstPointY, this.secondPointX, node, this.thirdPointX, this.thirdPointY);
                break;
            }
            case 19: {
                if (this.constructionType != ConstructionType.TwoPoints) break;
                solverHelper.validateDistinctPoint(diagnostics, node, this.otherPointY, this.firstPointX, this.firstPointY);
                break;
            }
            case 20: {
                if (this.constructionType != ConstructionType.TwoPoints) break;
                solverHelper.validateDistinctPoint(diagnostics, this.otherPointX, node, this.firstPointX, this.firstPointY);
                break;
            }
            case 22: {
                if (this.constructionType != ConstructionType.ThreePoints) break;
                solverHelper.validateCollinearPoints(diagnostics, this.firstPointX, this.firstPointY, this.secondPointX, this.secondPointY, node, this.thirdPointY);
                break;
            }
            case 23: {
                if (this.constructionType != ConstructionType.ThreePoints) break;
                solverHelper.validateCollinearPoints(diagnostics, this.firstPointX, this.firstPointY, this.secondPointX, this.secondPointY, this.thirdPointX, node);
                break;
            }
            case 24: {
                if (this.coefficientGeneralB == null || this.coefficientGeneralC == null) break;
                // Keeps the radius real: (A/2)² + (B/2)² − C ≥ 0 means A² ≥ 4C − B². So when the
                // entered value's magnitude and the current lower bound are both at or below
                // sqrt(4C − B²), the lower bound is raised to that root. Example: B=2, C=2 give a
                // bound of sqrt(8 − 4) = 2.
                double bound = MathUtils.pow(this.coefficientGeneralC.getValue() * 4.0 - MathUtils.pow(this.coefficientGeneralB.getValue(), 2.0), 0.5);
                if (!MathUtils.lessOrEqual(Math.abs(range.getValue()), bound) || !MathUtils.lessOrEqual(range.getLowerBound(), bound)) break;
                range.setLowerBound(bound);
                range.setLowerSet(true);
                break;
            }
            // The same bound as the case above, with the roles of A and B swapped.
            case 25: {
                if (this.coefficientGeneralA == null || this.coefficientGeneralC == null) break;
                double bound = MathUtils.pow(this.coefficientGeneralC.getValue() * 4.0 - MathUtils.pow(this.coefficientGeneralA.getValue(), 2.0), 0.5);
                if (!MathUtils.lessOrEqual(Math.abs(range.getValue()), bound) || !MathUtils.lessOrEqual(range.getLowerBound(), bound)) break;
                range.setLowerBound(bound);
                range.setLowerSet(true);
                break;
            }
            // Upper bound for C: r² = A²/4 + B²/4 − C must not be negative, so C ≤ (A² + B²)/4.
            // Example: A = 2 and B = 4 give a bound of 5; an entry of 6 sets the upper bound to 5
            // for validateRange.
            case 26: {
                if (this.coefficientGeneralB == null || this.coefficientGeneralA == null) break;
                double bound = (MathUtils.pow(this.coefficientGeneralA.getValue(), 2.0) + MathUtils.pow(this.coefficientGeneralB.getValue(), 2.0)) / 4.0;
                if (!MathUtils.greaterOrEqual(range.getValue(), bound) || !MathUtils.greaterOrEqual(range.getUpperBound(), bound)) break;
                range.setUpperBound(bound);
                range.setUpperSet(true);
            }
        }
        this.validateRange(diagnostics, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());
        return diagnostics;
    }

    /**
     * Turns the general coefficients into a centre and a radius: S = (A/2, B/2) and r = √((A/2)² +
     * (B/2)² − C). Example: A = 2, B = 4, C = −20 give S = (1, 2) and r = √25 = 5. Steps are
     * written for StandardFormEquation, with copies for Midpoint and Radius. Without isAutoCalc
     * nothing is written.
     */
    public void buildStandardFormStep() {
        if (!this.isAutoCalc()) return;
        int ordinal = GeometryProperty.StandardFormEquation.ordinal();
        this.beginCalculation(ordinal);
        LineList steps = this.getCalculations(ordinal);
        steps.addItem(new MathLine(this.formulaFactory.buildDefaultGeneralFormula()));
        steps.addItem(new MathLine(this.formulaFactory.buildCoefficientFormula(GeometryProperty.CoefficientA.ordinal())));
        steps.addItem(new MathLine(this.formulaFactory.buildCoefficientFormulaWith(GeometryProperty.CoefficientA.ordinal(), this.coefficientGeneralA)));
        // midpointX, midpointY and radius are assigned directly, without updateValue; setCell
        // below assigns the same midpoint values again.
        this.midpointX = CompositeExpression.multiply(this.coefficientGeneralA, new FractionExpression(1L, 2L));
        steps.addItem(new MathLine(this.formulaFactory.formatTerm(GeometryProperty.CoefficientA.ordinal(), this.midpointX)));
        steps.addItem(new MathLine(this.formulaFactory.buildCoefficientFormula(GeometryProperty.CoefficientB.ordinal())));
        steps.addItem(new MathLine(this.formulaFactory.buildCoefficientFormulaWith(GeometryProperty.CoefficientB.ordinal(), this.coefficientGeneralB)));
        this.midpointY = CompositeExpression.multiply(this.coefficientGeneralB, new FractionExpression(1L, 2L));
        steps.addItem(new MathLine(this.formulaFactory.formatTerm(GeometryProperty.CoefficientB.ordinal(), this.midpointY)));
        TextFormatter f2 = new TextFormatter();
        TextValue txt = f2.format(Messages.translate("Środek okręgu"));
        steps.addItem(new MathLine(new String[0], txt));
        steps.append(new MathLine(this.formulaFactory.buildHalvedSquareEquation(GeometryProperty.MidpointFromCoefficients.ordinal())));
        steps.append(new MathLine(this.formulaFactory.buildHalvedSquareEquationWithLabels(GeometryProperty.Midpoint.ordinal(), this.midpointX, this.midpointY)));
        this.setCell(GeometryProperty.MidpointX.ordinal(), this.midpointX);
        this.setCell(GeometryProperty.MidpointY.ordinal(), this.midpointY);
        // The Midpoint cell gets a copy of the steps so far, minus the first line, the generic
        // general formula, before the radius part is added.
        this.beginCalculation(GeometryProperty.Midpoint.ordinal());
        this.getCalculations(GeometryProperty.Midpoint.ordinal()).appendAllFrom(steps);
        this.getCalculations(GeometryProperty.Midpoint.ordinal()).removeAt(0);
        this.endCalculation(GeometryProperty.Midpoint.ordinal());
        TextFormatter radiusFormatter = new TextFormatter();
        txt = radiusFormatter.format(Messages.translate("Obliczamy %s"), this.cellTable.getTokens(GeometryProperty.Radius.ordinal()));
        steps.addItem(new MathLine(new String[0], txt));
        steps.addItem(new MathLine(this.formulaFactory.buildDefaultRadiusFormula()));
        steps.addItem(new MathLine(this.formulaFactory.buildRadiusFormula(this.coefficientGeneralA, this.coefficientGeneralB, this.coefficientGeneralC)));
        this.radius = CompositeExpression.power(CompositeExpression.sum(CompositeExpression.power(this.midpointX, new Fraction(2L)), CompositeExpression.power(this.midpointY, new Fraction(2L)), CompositeExpression.negate(this.coefficientGeneralC)), new Fraction(1L, 2L));
        steps.addItem(new MathLine(this.formulaFactory.formatTerm(GeometryProperty.Radius.ordinal(), this.radius)));
        TextFormatter metaFormatter = new TextFormatter();
        txt = metaFormatter.format(Messages.translate("Wstawiamy do równania współrzędne środka okręgu %s oraz promień %s"), this.cellTable.getTokens(GeometryProperty.Midpoint.ordinal()), this.cellTable.getTokens(GeometryProperty.Radius.ordinal()));
        steps.addItem(new MathLine(this.formatEquation(this.midpointX, this.midpointY, this.radius, null, null, false, false), txt));
        Equation equation = this.buildConstraint(this.midpointX, this.midpointY, this.radius, null, null, false, true);
        this.setCellFunction(ordinal, equation);
        steps.addItem(new MathLine(this.formulaFactory.appendValueLabeled(equation.getLhs().toStrings(), equation.getRhs(), null, false), LineType.Result));
        this.endCalculation(ordinal);
        // Radius gets its own short derivation: the radius formula, its substitution and the
        // value.
        this.beginCalculation(GeometryProperty.Radius.ordinal());
        LineList steps2 = this.getCalculations(GeometryProperty.Radius.ordinal());
        steps2.addItem(new MathLine(this.formulaFactory.buildDefaultRadiusFormula()));
        steps2.addItem(new MathLine(this.formulaFactory.buildRadiusFormula(this.coefficientGeneralA, this.coefficientGeneralB, this.coefficientGeneralC)));
        steps2.addItem(new MathLine(this.formulaFactory.formatTerm(GeometryProperty.Radius.ordinal(), this.radius)));
        this.endCalculation(GeometryProperty.Radius.ordinal());
    }

    public MathNode getSolutionX() {
        return this.objects.getFirst();
    }

    /**
     * Primary Equation of a function cell; these are the objects that setCellFunction replaces and
     * setCell edits. Other cells get null.
     */
    @Override
    public Equation getCellDesc(int ordinal) {
        Equation eq;
        GeometryProperty[] cells = GeometryProperty.values();
        GeometryProperty variable = cells[ordinal];
        switch (variable) {
            case GeneralFormEquation: {
                eq = this.constraintA;
                break;
            }
            case StandardFormEquation: {
                eq = this.constraintY;
                break;
            }
            case ReflectedStandardFormEquation: {
                eq = this.constraintC;
                break;
            }
            case TangentLine: {
                eq = this.circleRow;
                break;
            }
            case RandomLine: {
                eq = this.constraintG;
                break;
            }
            case BisectorLine: {
                eq = this.bisectorLine;
                break;
            }
            default: {
                return null;
            }
        }
        return eq;
    }

    /**
     * Writes the standard-form equation of a circle into target, from a centre aggregate and a
     * radius cell. Nothing happens unless the radius and both centre coordinates are known. The
     * raw substitution is shown first, then the simplified equation, which also becomes the
     * target's Equation.
     */
    public void buildCircleStep(GeometryProperty ordinalTarget, GeometryProperty ordinalCenter, GeometryProperty ordinalRadius) {
        MathNode radius = this.getCellValue(ordinalRadius.ordinal());
        if (radius == null) return;
        if (!this.hasBothValues(ordinalCenter.ordinal())) return;

        MathNode centerX = this.getFirstLineValue(ordinalCenter.ordinal());
        MathNode centerY = this.getSecondLineValue(ordinalCenter.ordinal());
        int targetOrd = ordinalTarget.ordinal();

        this.beginCalculation(targetOrd);
        LineList steps = this.getCalculations(targetOrd);
        steps.addItem(new MathLine(this.formulaFactory.buildCenterFormulaFor(ordinalCenter, ordinalRadius)));

        this.calculateInputs(targetOrd, new int[]{ordinalCenter.ordinal(), ordinalRadius.ordinal()});

        TextFormatter metaFormatter = new TextFormatter();
        TextValue txt = metaFormatter.format(Messages.translate("Wstawiamy do równania współrzędne środka okręgu %s oraz promień %s"), this.cellTable.getTokens(ordinalCenter.ordinal()), this.cellTable.getTokens(ordinalRadius.ordinal()));
        MathLine line = new MathLine(this.formatEquation(centerX, centerY, radius, null, null, false, false), txt);
        steps.addItem(line);
        Equation equation = this.buildConstraint(centerX, centerY, radius, null, null, false, true);
        this.setCellFunction(targetOrd, equation);
        steps.addItem(new MathLine(this.formulaFactory.appendValueLabeled(equation.getLhs().toStrings(), equation.getRhs(), null, false), LineType.Result));
        this.endCalculation(targetOrd);
    }

    public MathNode getSolutionY() {
        return this.objects.getSecond();
    }
    private MathNode B, h, k;
    private Equation F;

    /**
     * Finds the circle with the given radius that passes through two given points.
     * 
     * @param target Target
     * @param first Point 1
     * @param second Point 2
     */
    public void solveTwoPointsAndRadius(GeometryProperty target, GeometryProperty first, GeometryProperty second) {
        // The centre (a, b) is unknown. Both points are put into (x − A)² + (y − B)² = r², and the
        // expanded equations are subtracted so the squares of a and b cancel. The linear result is
        // solved for one coefficient, which is put back into the first equation. Example: points
        // (0, 0) and (6, 0) with r = 5 give 12a − 36 = 0, so a = 3, then 9 + b² = 25, so b = ±4:
        // centres (3, 4) and (3, −4).
        final GeometryProperty GivenRadius = GeometryProperty.Radius;
        final MathNode radius = getCellValue(GivenRadius.ordinal());
        if (radius == null || !hasBothValues(first.ordinal()) || !hasBothValues(second.ordinal()))
            return;
        final MathNode x1 = getFirstLineValue(first.ordinal()),
                y1 = getSecondLineValue(first.ordinal()),
                x2 = getFirstLineValue(second.ordinal()),
                y2 = getSecondLineValue(second.ordinal());
        final int index = target.ordinal();
        beginCalculation(index); // empty the cell contents
        LineList derivation = getCalculations(index);
        calculateInputs(index, new int[]{first.ordinal(), second.ordinal(), GivenRadius.ordinal()});
        EquationSolver3 solver = new EquationSolver3(false);
        MathLine line;
        line = new MathLine(solver.getFormatter().formatEquationPair(
                formatEquation(null, null, null, new Symbol("x1", this.cellTable.getName(formulaFactory.getFirstComponent(first.ordinal()))),
                        new Symbol("y1", this.cellTable.getName(formulaFactory.getSecondComponent(first.ordinal()))), false, false),
                formatEquation(null, null, null, new Symbol("x2", this.cellTable.getName(formulaFactory.getFirstComponent(second.ordinal()))),
                        new Symbol("y2", this.cellTable.getName(formulaFactory.getSecondComponent(second.ordinal()))), false, false)));
        line.setAltLabel(Messages.translate("Rozwiązujemy układ równań"));
        derivation.addItem(line);
        TextValue text = new TextFormatter().format(Messages.translate("Wstawiamy do równań współrzędne punktów %s i %s oraz promień %s"),
                this.cellTable.getTokens(first.ordinal()), this.cellTable.getTokens(second.ordinal()), this.cellTable.getTokens(GivenRadius.ordinal()));
        derivation.addItem(new MathLine(solver.getFormatter().formatEquationPair(
                formatEquation(null, null, radius, x1, y1, false, false),
                formatEquation(null, null, radius, x2, y2, false, false)), text));
        // F1 and F2 keep the centre as the symbols A and B, aliased to the coefficient cells, with
        // the points' numbers in place of x and y.
        Equation F1 = buildConstraint(null, null, radius, x1, y1, false, true);
        Equation F2 = buildConstraint(null, null, radius, x2, y2, false, true);

        derivation.addItem(new MathLine(solver.getFormatter().formatEquationPair(formulaFactory.equate(F1.getLhs().getTokens(), F1.getRhs().getTokens()), formulaFactory.equate(F2.getLhs().getTokens(), F2.getRhs().getTokens()))));
        text = new TextFormatter().format(Messages.translate("Wykonanie działań"));
        F1.getLhs().reset();
        F2.getLhs().reset();
        derivation.addItem(new MathLine(solver.getFormatter().formatEquationBlock(formulaFactory.equate(F1.getLhs().getTokens(), F1.getRhs().getTokens()), formulaFactory.equate(F2.getLhs().getTokens(), F2.getRhs().getTokens()), null, true, true), text));
        Symbol A = new Symbol("a", this.cellTable.getName(GeometryProperty.CoefficientA.ordinal()));
        Symbol B = new Symbol("b", this.cellTable.getName(GeometryProperty.CoefficientB.ordinal()));
        text = new TextFormatter().format(Messages.translate("Odjęcie równań stronami"));

        // subtract the second equation from the first and name the coefficients a and b
        CompositeExpression f = new CompositeExpression(F1.getLhs().clone(), CompositeExpression.Operator.Addition);
        f.addOperand(CompositeExpression.negate(F2.getLhs()));
        // Both right sides are r², so the difference gets 0 as its right side. The symbols A and B
        // are then replaced by a and b in both equations.
        F2.setLhs(f.substitute("A", A.clone()).substitute("B", B.clone()));
        F2.setRhs(new FractionExpression(0L));
        F1.setLhs(F1.getLhs().substitute("A", A));
        F1.setLhs(F1.getLhs().substitute("B", B));
        derivation.addItem(new MathLine(formulaFactory.equate(F2.getLhs().getTokens(), F2.getRhs().getTokens()), text));
        F2.getLhs().reset();
        text = new TextFormatter().format(Messages.translate("Redukcja wyrazów podobnych"));
        derivation.addItem(new MathLine(formulaFactory.equate(F2.getLhs().getTokens(), F2.getRhs().getTokens()), text));
        // pick the coefficient to solve for
        int v1 = CompositeExpression.containsSymbol(F2.getLhs(), A) ? GeometryProperty.CoefficientA.ordinal() : GeometryProperty.CoefficientB.ordinal();
        // If a occurs in the linear equation it is solved for a, otherwise for b. v2 is the
        // coefficient left for the quadratic step.
        int v2 = v1 == GeometryProperty.CoefficientA.ordinal() ? GeometryProperty.CoefficientB.ordinal() : GeometryProperty.CoefficientA.ordinal();
        addExplanation(index, new TextFormatter().format(Messages.translate("Obliczamy %s"), new String[][]{this.cellTable.getTokens(v1)}));
        EquationSolver question1 = new EquationSolver(F2.getLhs(), F2.getRhs(), Relation.Equal);
        ArgumentSlot solved = new ArgumentSlot();
        solved.setTokens(this.cellTable.getTokens(v1));
        solved.setTransparency(this.cellTable.getEntry(v1).getTransparency());
        ArgumentSlot other = new ArgumentSlot();
        other.setTokens(this.cellTable.getTokens(v2));
        other.setTransparency(this.cellTable.getEntry(v2).getTransparency());
        question1.setXVariable(other);
        question1.setVariables(solved);
        derivation.addSubList((LineList) question1.buildSolution().get(1));
        if (!question1.hasSolution())
            return;
        MathNode v1Solution = question1.getSimplified();
        // substitutionNeeded is true when the solved coefficient still contains the other one, so
        // each root must be put back into it.
        boolean substitutionNeeded = CompositeExpression.containsSymbol(v1Solution, v1 == GeometryProperty.CoefficientA.ordinal() ? B : A);
        text = new TextFormatter().format(Messages.translate("Wracamy do pierwszego równania w układzie równań"));
        derivation.addItem(new MathLine(formulaFactory.equate(F1.getLhs().getTokens(), F1.getRhs().getTokens()), text));
        F1.setLhs(F1.getLhs().substitute(solved.getPrimaryName(), v1Solution.clone()));
        addExplanation(index, new TextFormatter().format(Messages.translate("Wstawiamy %s do równania"), new String[][]{this.cellTable.getTokens(v1)}));
        EquationSolver question2 = new EquationSolver(F1.getLhs(), F1.getRhs(), Relation.Equal);
        question2.setVariables(other);
        derivation.addSubList((LineList) question2.buildSolution().get(1));
        if (!question2.hasDisplayableSolution()) {
            String noSolution = Messages.translate("Brak rozwiązań");
            derivation.append(new MathLine(new String[]{noSolution}, 0, 0));
            putTextIfAbsent(index, noSolution);
            endCalculation(index);
            return;
        }
        MathNode v2Solution1, v2Solution2;
        if (question2.hasAlternative() && question2.getAlternative().hasTwoRoots()) {
            v2Solution1 = (MathNode) question2.getAlternative().getPoints().get(0);
            v2Solution2 = (MathNode) question2.getAlternative().getPoints().get(1);
        } else {
            v2Solution1 = question2.getSimplified();
            v2Solution2 = null;
        }
        // first solution
        if (v2Solution2 != null) {
            derivation.addItem(new MathLine(new String[0], Messages.translate("Pierwsze równanie")));
            derivation.incrementDepth();
        }
        derivation.addItem(new MathLine(formulaFactory.formatTerm(v2, v2Solution1)));
        MathNode v1Solution_ = v1Solution;
        if (substitutionNeeded) {
            derivation.addItem(new MathLine(formulaFactory.formatTerm(v1, v1Solution)));
            v1Solution_ = v1Solution.clone();
            v1Solution_ = v1Solution_.substitute(other.getPrimaryName(), v2Solution1.clone());
            derivation.addItem(new MathLine(formulaFactory.formatTermWith(v1, v1Solution_, null, false)));
            v1Solution_.reset();
            derivation.addItem(new MathLine(formulaFactory.formatTerm(v1, v1Solution_)));
        }
        // The first centre is stored with setCell in the coefficient cells and copied into
        // MidpointX and MidpointY, since the centre of (x − a)² + (y − b)² = r² is (a, b).
        setCell(v2, v2Solution1);
        setCell(v1, v1Solution_);
        setCell(GeometryProperty.MidpointY.ordinal(), getCellValue(GeometryProperty.CoefficientB.ordinal()));
        setCell(GeometryProperty.MidpointX.ordinal(), getCellValue(GeometryProperty.CoefficientA.ordinal()));
        text = new TextFormatter().format(Messages.translate("Środek okręgu"));
        derivation.addItem(new MathLine(new String[0], text));
        derivation.append(new MathLine(formulaFactory.buildHalvedSquareEquation(GeometryProperty.MidpointFromCoefficients.ordinal())));
        derivation.append(new MathLine(formulaFactory.buildHalvedSquareEquationWithLabels(GeometryProperty.Midpoint.ordinal(),
                getCellValue(GeometryProperty.CoefficientA.ordinal()),
                getCellValue(GeometryProperty.CoefficientB.ordinal()))));
        Equation circle = buildConstraint(getCellValue(GeometryProperty.CoefficientA.ordinal()), getCellValue(GeometryProperty.CoefficientB.ordinal()), radius, null, null, false, true);
        setCellFunction(index, circle);
        derivation.addItem(new MathLine(new String[0], (String) names.get(index)));
        derivation.addItem(new MathLine(formulaFactory.appendValueLabeled(circle.getLhs().getTokens(), circle.getRhs(), null, false), LineType.Result));
        // second solution
        if (v2Solution2 != null) {
            derivation.decrementDepth();
        }
        if (v2Solution2 != null) {
            derivation.addItem(new MathLine(new String[0], Messages.translate("Drugie równanie")));
            derivation.incrementDepth();
            derivation.addItem(new MathLine(formulaFactory.formatTerm(v2, v2Solution2)));

            if (substitutionNeeded) {
                derivation.addItem(new MathLine(formulaFactory.formatTerm(v1, v1Solution), null, true));
                v1Solution = v1Solution.substitute(other.getPrimaryName(), v2Solution2.clone());
                derivation.addItem(new MathLine(formulaFactory.formatTermWith(v1, v1Solution, null, false)));
                v1Solution.reset();
                derivation.addItem(new MathLine(formulaFactory.formatTerm(v1, v1Solution)));
            }
            // The second centre goes into the alternate slots, written with setValue and read with
            // getLinkedCell. Its circle becomes the target cell's second line through setLine.
            setValue(v2, v2Solution2);
            setValue(v1, v1Solution);
            setValue(GeometryProperty.MidpointY.ordinal(), getLinkedCell(GeometryProperty.CoefficientB.ordinal()));
            setValue(GeometryProperty.MidpointX.ordinal(), getLinkedCell(GeometryProperty.CoefficientA.ordinal()));
            text = new TextFormatter().format(Messages.translate("Środek okręgu"));
            derivation.addItem(new MathLine(new String[0], text));
            derivation.append(new MathLine(formulaFactory.buildHalvedSquareEquation(GeometryProperty.MidpointFromCoefficients.ordinal())));
            derivation.append(new MathLine(formulaFactory.buildHalvedSquareEquationWithLabels(GeometryProperty.Midpoint.ordinal(),
                    getLinkedCell(GeometryProperty.CoefficientA.ordinal()),
                    getLinkedCell(GeometryProperty.CoefficientB.ordinal()))));
            Equation secondCircle = buildConstraint(getLinkedCell(GeometryProperty.CoefficientA.ordinal()), getLinkedCell(GeometryProperty.CoefficientB.ordinal()), radius, null, null, false, true);
            setLine(index, secondCircle);
            derivation.addItem(new MathLine(new String[0], (String) names.get(index)));
            derivation.addItem(new MathLine(formulaFactory.appendValueLabeled(secondCircle.getLhs().getTokens(), secondCircle.getRhs(), null, false), LineType.Result));
            derivation.decrementDepth();
        }
        // The Midpoint cell gets a copy of the whole derivation, including both circles.
        beginCalculation(GeometryProperty.Midpoint.ordinal());
        LineList midpoint = getCalculations(GeometryProperty.Midpoint.ordinal());
        midpoint.appendAllFrom(derivation);
        endCalculation(GeometryProperty.Midpoint.ordinal());
        endCalculation(index);
    }

    /**
     * Prepares both solution sets in slope-intercept form, clearing them when they already have
     * that form. After this call the solution-set getters have sets to test.
     */
    public void useSlopeInterceptForm() {
        resetSolutions(LineEquation.LineForm.SlopeIntercept);
    }

    @Override
    public ArrayList getFlaggedList() {
        ArrayList v = new ArrayList();
        LineList taskLine = new LineList();
        taskLine.setTitle(getTitle(ConstructionType.Standard));
        taskLine.append(new MathLine(formulaFactory.buildCenterFormulaFromCoefficients()));
        v.add(taskLine);
        LineList taskLine2 = new LineList();
        taskLine2.setTitle(getTitle(ConstructionType.General));
        taskLine2.append(new MathLine(formulaFactory.buildDefaultGeneralFormula()));
        v.add(taskLine2);
        taskLine2 = new LineList();
        taskLine2.setTitle(Messages.translate("Środek okręgu"));
        taskLine2.append(new MathLine(formulaFactory.buildHalvedSquareEquation(GeometryProperty.MidpointFromCoefficients.ordinal())));
        v.add(taskLine2);
        taskLine2 = new LineList();
        taskLine2.setTitle(Messages.translate("Promień okręgu"));
        taskLine2.append(new MathLine(formulaFactory.buildDefaultRadiusFormula()));
        v.add(taskLine2);
        taskLine2 = new LineList();
        taskLine2.setTitle(Messages.translate("Okrąg"));
        taskLine2.append(new MathLine(document.getStyles().getSecond()));
        taskLine2.append(new MathLine(document.getStyles().getThird()));
        taskLine2.append(new MathLine(document.getStyles().getFourth()));
        v.add(taskLine2);
        return v;
    }

    /**
     * Finds the circle that passes through three given points.
     * @param target Target
     * @param first First point
     * @param second Second point
     * @param third Third point
     */
    public void solveThreePoints(GeometryProperty target,
            GeometryProperty first,
            GeometryProperty second,
            GeometryProperty third) {
        // Putting each point into (x − A)² + (y − B)² = r² gives three equations with the same r²,
        // so equating them in pairs removes r². Subtracting A² + B² then leaves two linear
        // equations in A and B. Example: points (0, 0), (2, 0) and (0, 2) give 0 = 4 − 4A and 4 −
        // 4A = 4 − 4B, so A = 1 and B = 1; the radius is then the distance √2 from the centre to
        // the first point.
        if (!hasBothValues(third.ordinal()) || !hasBothValues(first.ordinal()) || !hasBothValues(second.ordinal()))
            return;
        final MathNode x1 = getFirstLineValue(first.ordinal()),
                y1 = getSecondLineValue(first.ordinal()),
                x2 = getFirstLineValue(second.ordinal()),
                y2 = getSecondLineValue(second.ordinal()),
                x3 = getFirstLineValue(third.ordinal()),
                y3 = getSecondLineValue(third.ordinal());
        final int index = target.ordinal();
        beginCalculation(index); // empty the cell contents
        LineList derivation = getCalculations(index);
        calculateInputs(index, new int[]{first.ordinal(), second.ordinal(), third.ordinal()});
        EquationSolver3 solver = new EquationSolver3(false);
        MathLine line;
        line = new MathLine(solver.getFormatter().formatEquationTriple(
                formatEquation(null, null, null, new Symbol("x1", this.cellTable.getName(formulaFactory.getFirstComponent(first.ordinal()))),
                        new Symbol("y1", this.cellTable.getName(formulaFactory.getSecondComponent(first.ordinal()))), false, false),
                formatEquation(null, null, null, new Symbol("x2", this.cellTable.getName(formulaFactory.getFirstComponent(second.ordinal()))),
                        new Symbol("y2", this.cellTable.getName(formulaFactory.getSecondComponent(second.ordinal()))), false, false),
                formatEquation(null, null, null, new Symbol("x3", this.cellTable.getName(formulaFactory.getFirstComponent(third.ordinal()))),
                        new Symbol("y3", this.cellTable.getName(formulaFactory.getSecondComponent(third.ordinal()))), false, false)));
        line.setAltLabel(Messages.translate("Rozwiązujemy układ równań"));
        derivation.addItem(line);
        TextValue text = new TextFormatter().format(Messages.translate("Wstawiamy do równań współrzędne punktów %s, %s i %s"),
                this.cellTable.getTokens(first.ordinal()), this.cellTable.getTokens(second.ordinal()), this.cellTable.getTokens(third.ordinal()));
        derivation.addItem(new MathLine(solver.getFormatter().formatEquationTriple(
                formatEquation(null, null, null, x1, y1, false, false),
                formatEquation(null, null, null, x2, y2, false, false),
                formatEquation(null, null, null, x3, y3, false, false)), text));
        Equation F1 = buildConstraint(null, null, null, x1, y1, false, true);
        Equation F2 = buildConstraint(null, null, null, x2, y2, false, true);
        Equation F3 = buildConstraint(null, null, null, x3, y3, false, true);
        derivation.addItem(new MathLine(solver.getFormatter().formatEquationTriple(
                formulaFactory.equate(F1.getLhs().getTokens(), F1.getRhs().getTokens()),
                formulaFactory.equate(F2.getLhs().getTokens(), F2.getRhs().getTokens()),
                formulaFactory.equate(F3.getLhs().getTokens(), F3.getRhs().getTokens()))));
        Symbol r = new Symbol("r", this.cellTable.getTokens(GeometryProperty.Radius.ordinal()), new Fraction(2L));
        text = new TextFormatter().format(Messages.translate("Pozbywamy się %s i otrzymujemy dwa równania"), new String[][]{r.getTokens()});
        derivation.addItem(new MathLine(solver.getFormatter().formatEquationPair(
                formulaFactory.equate(F1.getLhs().getTokens(), F2.getLhs().getTokens()),
                formulaFactory.equate(F2.getLhs().getTokens(), F3.getLhs().getTokens())), text));
        text = new TextFormatter().format(Messages.translate("Wykonanie działań"));
        F1.getLhs().reset();
        F2.getLhs().reset();
        F3.getLhs().reset();
        derivation.addItem(new MathLine(solver.getFormatter().formatEquationPair(
                formulaFactory.equate(F1.getLhs().getTokens(), F2.getLhs().getTokens()),
                formulaFactory.equate(F2.getLhs().getTokens(), F3.getLhs().getTokens())),
                text));
        Symbol A = new Symbol("A", this.cellTable.getTokens(GeometryProperty.CoefficientA.ordinal()), new Fraction(2L));
        Symbol B = new Symbol("B", this.cellTable.getTokens(GeometryProperty.CoefficientB.ordinal()), new Fraction(2L));
        text = new TextFormatter().format(Messages.translate("Redukcja wyrazów %s i %s w obydwu równaniach"),
                A.getTokens(), B.getTokens());
        // A and B here are squared symbols, so removed is A² + B². Subtracting it from all three
        // sides cancels those squares left by the expansion above.
        MathNode removed = CompositeExpression.sumOf(A, B);
        F1.setLhs(CompositeExpression.subtract(F1.getLhs(), removed));
        F2.setLhs(CompositeExpression.subtract(F2.getLhs(), removed));
        F3.setLhs(CompositeExpression.subtract(F3.getLhs(), removed));
        derivation.addItem(new MathLine(solver.getFormatter().formatEquationPair(formulaFactory.equate(F1.getLhs().getTokens(), F2.getLhs().getTokens()), formulaFactory.equate(F2.getLhs().getTokens(), F3.getLhs().getTokens())), text));
        solver.setNames("A", "B", "C");
        solver.setVariableNames(this.cellTable.getName(GeometryProperty.CoefficientA.ordinal()),
                this.cellTable.getName(GeometryProperty.CoefficientB.ordinal()),
                this.cellTable.getName(GeometryProperty.CoefficientA.ordinal()));
        solver.setAutoRecalc(false);
        solver.setLeftSide1(F1.getLhs());
        // The first equation's right side is a clone because F2's left side is also the second
        // equation's left side, so the two equations do not share one node.
        solver.setRightSide1(F2.getLhs().clone());
        solver.setLeftSide2(F2.getLhs());
        solver.setRightSide2(F3.getLhs());
        solver.solveGeneral();
        derivation.appendAllFrom(solver.getCalculations(EquationSolver3.SolveMethod.BySubstitution.getCode()));
        if (solver.hasResult()) {
            MathNode a = solver.getResultX();
            MathNode b = solver.getResultY();
            // The solved centre fills both the coefficient cells and the midpoint cells. The
            // Midpoint cell gets a copy of the derivation up to this point.
            setCell(GeometryProperty.CoefficientA.ordinal(), a);
            setCell(GeometryProperty.CoefficientB.ordinal(), b);
            setCell(GeometryProperty.MidpointX.ordinal(), a);
            setCell(GeometryProperty.MidpointY.ordinal(), b);
            text = new TextFormatter().format(Messages.translate("Środek okręgu"));
            derivation.addItem(new MathLine(new String[0], text));
            derivation.append(new MathLine(formulaFactory.buildHalvedSquareEquation(GeometryProperty.MidpointFromCoefficients.ordinal())));
            derivation.append(new MathLine(formulaFactory.buildHalvedSquareEquationWithLabels(GeometryProperty.Midpoint.ordinal(), a, b)));
            beginCalculation(GeometryProperty.Midpoint.ordinal());
            LineList midpoint = getCalculations(GeometryProperty.Midpoint.ordinal());
            midpoint.appendAllFrom(derivation);
            endCalculation(GeometryProperty.Midpoint.ordinal());
            text = new TextFormatter().format(Messages.translate("Obliczamy %s"), new String[][]{this.cellTable.getTokens(GeometryProperty.Radius.ordinal())});
            derivation.addItem(new MathLine(new String[0], text));
            // The radius is computed as the distance from the centre to the first point. The
            // circle below reads the radius field; if that field is still null, buildConstraint
            // falls back to the symbol r.
            addMidpointSteps(GeometryProperty.Radius.ordinal(), GeometryProperty.MidpointFromCoefficients.ordinal(), first.ordinal());
            derivation.appendAllFrom(getCalculations(GeometryProperty.Radius.ordinal()));
            Equation circle = buildConstraint(a, b, radius, null, null, false, true);
            setCellFunction(index, circle);
            derivation.addItem(new MathLine(new String[0], (String) names.get(index)));
            derivation.addItem(new MathLine(formulaFactory.appendValueLabeled(circle.getLhs().getTokens(), circle.getRhs(), null, false), LineType.Result));
        }
        endCalculation(index);
    }

    public MathNode getRadius() {
        return radius;
    }
    private MathNode dependentCoefficientB;
    private MathNode pointCY;
    private MathNode coefficientR;
    private MathNode centre;

    private Equation firstEquation;
    private Equation secondEquation;
    private Equation thirdEquation;


    /**
     * Finds the tangent lines from a point P = (d, e) to the circle with centre (c1, c2) and
     * radius c3, comparing the squared distance f = (d − c1)² + (e − c2)² with u = c3². Equal
     * means P lies on the circle, and one tangent follows from the point equation. Smaller means
     * there is no tangent. Larger gives tangents through the slope form y = m·x + c and the
     * distance condition. The first tangent becomes the cell's Equation and a second one its
     * second line.
     */
    public void constructCircleAndPoint(GeometryProperty gpout, GeometryProperty gpc, GeometryProperty gpp)
    {
        ArgumentTable t = cellTable;
        MathNode c1 = getCellValue(GeometryProperty.CoefficientA.ordinal());
        MathNode c2 = getCellValue(GeometryProperty.CoefficientB.ordinal());
        MathNode c3 = getCellValue(GeometryProperty.Radius.ordinal());

        if (c1 == null || c2 == null || c3 == null || !hasBothValues(gpp.ordinal()))
            return;

        MathNode d = getFirstLineValue(gpp.ordinal());
        MathNode e = getSecondLineValue(gpp.ordinal());

        int index = gpout.ordinal();
        beginCalculation(index);
        LineList result = getCalculations(index);
        // squared distance of the point from the centre and the squared radius
        MathNode f = CompositeExpression.add(
                CompositeExpression.power(CompositeExpression.add(d, CompositeExpression.negate(c1)), new Fraction(2L)),
                CompositeExpression.power(CompositeExpression.add(e, CompositeExpression.negate(c2)), new Fraction(2L)));
        MathNode u = CompositeExpression.power(c3, new Fraction(2L));

        String[] t1 = formatForType(ConstructionType.Standard);
        result.append(new MathLine(t1));

        FormatState format = formulaFactory.buildHalvedSquareEquationWithLabels(gpp.ordinal(), d, e);
        result.append(new MathLine(format));

        TextFormatter f1 = new TextFormatter();
        String txt = Messages.translate("Wstawiamy do równania współrzędne punktu %s");
        TextValue tx = f1.format(txt, t.getTokens(gpp.ordinal()));
        String[] t2 = formatEquation(c1, c2, c3, d, e, false, false);
        result.append(new MathLine(t2, tx));
        String[] es = formatEquation(c1, c2, c3, d, e, true, false);
        result.append(new MathLine(es));

        // three cases for the position of the point:
        if (MathUtils.nearlyEquals(f.getValue(), u.getValue()))
        {
            // tangent line
            String[] t3 = formulaFactory.appendValue(f.toStrings(), u);
            result.append(new MathLine(t3));
            String[] t5 = new String[]{Messages.translate("Punkt leży na okręgu")};
            result.append(new MathLine(t5, 0, 0));

            f1 = new TextFormatter();
            txt = Messages.translate("Równanie stycznej przechodzącej przez punkt");
            tx = f1.format(txt);
            FormatState fs = formulaFactory.buildPointEquation(gpp.ordinal());
            result.append(new MathLine(fs, tx));

            // When P has the centre's y coordinate, the variable order is swapped, and the stored
            // line is built with x, rather than y, as its left-hand variable.
            boolean swap = MathUtils.nearlyEquals(c2.getValue(), e.getValue());
            String v = "x", vv;
            EquationSolver sl = EquationSolver.fromSystem(formulaFactory.buildPointEquationFull(gpp.ordinal(), c1, c2, c3, null, null, d, e).getLines(),
                    new ArithmeticFormatter());
            sl.setVariableOrder(swap);
            ArrayList ls = sl.buildSolution();
            result.appendList((LineList) ls.get(1));
            if (sl.hasSolution())
            {
                MathNode n = sl.getSimplified();
                v = swap ? "x" : "y";
                Symbol s1 = new Symbol(v);
                vv = swap ? "y" : "x";
                Symbol s2 = new Symbol(vv);
                Equation eq = buildEquationLine(n, s1, s2);
                setCellFunction(index, eq);

                String[] xx1 = formulaFactory.equate(eq.getLhs().toStrings(), eq.getRhs().toStrings());
                result.addItem(new MathLine(xx1, LineType.Result));
            }
        }
        else if (MathUtils.less(f.getValue(), u.getValue()))
        {
            // point lies inside the circle
            String[] g1 = formulaFactory.relate(f.toStrings(), u.toStrings(), Relation.LessThan);
            result.append(new MathLine(g1));

            String err = Messages.translate("Brak rozwiązań") + " - " + Messages.translate("punkt leży wewnątrz okręgu");
            String[] wrong = new String[]{err};
            result.append(new MathLine(wrong, 0, 0));
            putTextIfAbsent(index, err);
        }
        else
        {
            // there should be two solutions !
            String[] g1 = formulaFactory.relate(f.toStrings(), u.toStrings(), Relation.GreaterThan);
            result.append(new MathLine(g1));

            String[] wrong = new String[]{Messages.translate("Punkt leży poza okręgiem")};
            result.append(new MathLine(wrong, 0, 0));

            f1 = new TextFormatter();
            txt = Messages.translate("Wyznaczamy równania prostych przechodzących przez punkt %s"
                    + " i stycznych do okręgu (dwa rozwiązania)");
            tx = f1.format(txt, t.getTokens(gpp.ordinal()));
            addExplanation(index, tx);

            ArgumentTable at = new ArgumentTable();
            at.putTokens(0, new String[]{Messages.translate("c")}, ColorPalette.getOrange());
            at.putTokens(1, new String[]{Messages.translate("m")}, ColorPalette.getOrange());
            Symbol c = new Symbol("c");
            c.setAliases(at.getResolvedTokens(0));
            Symbol m = new Symbol("m");
            m.setAliases(at.getResolvedTokens(1));
            Symbol vx = new Symbol("x");
            vx.setAliases(new String[]{"x"});
            Symbol vy = new Symbol("y");
            vy.setAliases(new String[]{"y"});

            f1 = new TextFormatter();
            txt = Messages.translate("Równanie prostej w postaci kierunkowej");
            tx = f1.format(txt);
            String[] fs = formulaFactory.equate(vy.toStrings(), CompositeExpression.sum(CompositeExpression.multiply(m, vx), c).toStrings());
            result.append(new MathLine(fs, tx));

            f1 = new TextFormatter();
            txt = Messages.translate("Wstawiamy do równania współrzędne punktu %s i obliczamy %s");
            tx = f1.format(txt, t.getTokens(gpp.ordinal()), new String[]{c.getName()});
            addExplanation(index, tx);

            // P lying on y = m·x + c gives e = m·d + c. This is solved for c, in slot 0, with m,
            // in slot 1, kept as a parameter.
            MathNode lf = e.clone();
            MathNode rf = CompositeExpression.add(CompositeExpression.multiply(d, m), c);
            EquationSolver solver = new EquationSolver(lf, rf, Relation.Equal);
            solver.setVariables(at.getSlot(0));
            solver.setXVariable(at.getSlot(1));
            ArrayList ls = solver.buildSolution();
            result.appendList((LineList) ls.get(1));
            if (!solver.hasSolution())
            {
                return;
            }

            MathNode interceptOfSlope = solver.getSimplified();
            Symbol yy = new Symbol("x");
            LinearForm lf1 = new LinearForm(null, yy);
            lf1.setCoefficient(m.clone());
            lf1.setConstant(interceptOfSlope.clone());
            lf1.combine();
            // When the constant or the slope is near zero, the linear form is simplified before it
            // is shown.
            if (MathUtils.nearlyEquals(lf1.getConstantTerm().getValue(), 0.0) ||
                    MathUtils.nearlyEquals(lf1.getCoefficient().getValue(), 0.0))
                lf1.simplify();
            Symbol rs = new Symbol("y");
            MathNode mx = lf1.getBase();
            Equation eq = new Equation(rs, mx, Relation.Equal);

            f1 = new TextFormatter();
            txt = Messages.translate("Wstawiamy do równania prostej współczynnik %s");
            tx = f1.format(txt, new String[]{c.getName()});
            String[] xx1 = formulaFactory.appendValue(eq.getLhs().toStrings(), eq.getRhs());
            result.addItem(new MathLine(xx1, tx));

            f1 = new TextFormatter();
            txt = Messages.translate("Odległość środka okręgu od stycznej jest równa długości promienia " +
                    "okręgu. Wykorzystamy wzór na odległość punktu od prostej");
            addExplanation(index, f1.format(txt));

            String[] us = formulaFactory.buildProductSumEquationWithLabels(GeometryProperty.Radius.ordinal(), index, GeometryProperty.Midpoint.ordinal(),
                    null, null, null, null, null, null).getLines();
            ArrayList vs = formulaFactory.rightSide(us);
            String[] r1 = formulaFactory.joinLists(vs, c3.getChildren());
            result.addItem(new MathLine(r1));

            // we have a line equation:
            IntersectionSolver intersection = new IntersectionSolver(eq, result, formulaFactory, index);
            intersection.solve();
            if (!intersection.isSolved())
            {
                return;
            }

            FormatState pfs = formulaFactory.buildHalvedSquareEquationWithLabels(GeometryProperty.Midpoint.ordinal(), c1, c2);
            result.addItem(new MathLine(pfs));

            f1 = new TextFormatter();
            txt = Messages.translate("Wstawiamy do równania współrzędne punktu %s oraz wyznaczone" +
                    " współczynniki A, B i C");
            tx = f1.format(txt, new String[][]{t.getTokens(GeometryProperty.Midpoint.ordinal())});

            us = formulaFactory.buildProductSumEquationWithLabels(GeometryProperty.Radius.ordinal(), index, GeometryProperty.Midpoint.ordinal(),
                    c1, c2, intersection.getA(), intersection.getB(), intersection.getC(), null).getLines();
            vs = formulaFactory.rightSide(us);

            String[] r2 = formulaFactory.joinLists(vs, c3.getChildren());
            result.addItem(new MathLine(r2, tx));

            // distance of the centre from the line equals the radius
            MathNode distanceNumerator = CompositeExpression.sum(
                    CompositeExpression.multiply(intersection.getA(), c1),
                    CompositeExpression.multiply(intersection.getB(), c2),
                    intersection.getC());
            // bs is (m² + B²)^(1/2), built from the slope and the B coefficient that
            // IntersectionSolver derived from the line. It divides the distance numerator, then
            // multiplies the radius once both sides are multiplied by it.
            MathNode slopeSquared = CompositeExpression.power(m, new Fraction(2L));
            CompositeExpression bs = new CompositeExpression(slopeSquared, CompositeExpression.Operator.Addition,
                    new Fraction(1L, 2L));
            bs.addOperand(CompositeExpression.power(intersection.getB(), new Fraction(2L)));

            String[] rt2 = formulaFactory.equateWithNotesAndSeparator(ExprTags.fraction(ExprTags.absolute(distanceNumerator.toStrings()), bs.toStrings()),
                    c3.toStrings(), bs.toStrings(), new String[]{"*"});
            result.addItem(new MathLine(rt2));

            // radiusTimesRoot wraps the same bs instance, not a copy. So the exponent change below
            // also changes radiusTimesRoot.
            CompositeExpression radiusTimesRoot = new CompositeExpression(c3.clone(), CompositeExpression.Operator.Multiplication);
            radiusTimesRoot.addOperand(bs);
            rt2 = formulaFactory.equateWithNotesAndSeparator(ExprTags.absolute(distanceNumerator.toStrings()), radiusTimesRoot.toStrings(), new String[0],
                    new String[]{ExprTags.POWER_START, "2", ExprTags.POWER_END});
            result.addItem(new MathLine(rt2));

            MathNode squared = CompositeExpression.power(distanceNumerator, new Fraction(2L));
            // Setting the exponent to 1 turns the root into m² + B², so the equation now reads as
            // its squared form, r²·(m² + B²).
            bs.setExponent(new Fraction(1L));
            radiusTimesRoot.getOperands().set(0, CompositeExpression.power(c3, new Fraction(2L)));
            rt2 = formulaFactory.equate(squared.toStrings(), radiusTimesRoot.toStrings());
            result.addItem(new MathLine(rt2));
            radiusTimesRoot.simplify();
            // The squared equation is moved to the form radiusTimesRoot − distanceNumerator² = 0 and
            // solved for the slope m in slot 1.
            MathNode lhs = CompositeExpression.add(radiusTimesRoot, CompositeExpression.negate(squared));
            FractionExpression zz = new FractionExpression(0L);

            rt2 = formulaFactory.appendValue(lhs.toStrings(), zz);
            result.addItem(new MathLine(rt2));

            solver = new EquationSolver(lhs, zz, Relation.Equal);
            solver.setVariables(at.getSlot(1));
            ls = solver.buildSolution();
            result.appendList((LineList) ls.get(1));
            if (solver.hasSolution())
            {
                // A single slope means the other tangent is vertical. Example: centre (0, 0), r =
                // 2 and P = (2, 4) give c = 4 − 2m, and (4 − 2m)² = 4(m² + 1) reduces to m = 3/4;
                // the second tangent is x = 2.
                MathNode alpha = solver.getSimplified();
                String[] r5 = new String[]{Messages.translate("Dwa rozwiązania:")};
                result.addItem(new MathLine(r5, 0, 0));
                r5 = new String[0];
                String r6 = Messages.translate("Pierwsze równanie");
                result.addItem(new MathLine(r5, r6));

                result.incrementDepth();
                rt2 = formulaFactory.appendValue(c.toStrings(), interceptOfSlope);
                result.addItem(new MathLine(rt2));

                // The intercept expression is cloned before m is replaced, so interceptOfSlope
                // stays general.
                MathNode intercept = interceptOfSlope.clone();
                intercept = intercept.substitute(m.getName(), alpha.clone());
                rt2 = formulaFactory.appendValueLabeled(c.toStrings(), intercept, null, false);
                result.addItem(new MathLine(rt2));
                intercept.simplify();
                rt2 = formulaFactory.appendValue(c.toStrings(), intercept);
                result.addItem(new MathLine(rt2));

                lf1.setCoefficient(alpha);
                lf1.setConstant(intercept);
                lf1.combine();
                rs = new Symbol("y");
                mx = lf1.getBase();
                eq = new Equation(rs, mx, Relation.Equal);
                setCellFunction(index, eq);
                String[] xf = formulaFactory.equate(eq.getLhs().toStrings(), eq.getRhs().toStrings());
                result.addItem(new MathLine(xf, LineType.Result));
                result.decrementDepth();

                // second equation
                r5 = new String[0];
                r6 = Messages.translate("Drugie równanie");
                result.append(new MathLine(r5, r6));

                result.incrementDepth();
                f1 = new TextFormatter();
                txt = Messages.translate("Różnica współrzędnych x środka okręgu i punktu %s jest równa" +
                        " długości promienia okręgu. Stąd wynika, że druga styczna jest linią pionową" +
                        " o równaniu x=%s");
                TextValue red = f1.format(txt, t.getTokens(gpp.ordinal()),
                        t.getTokens(formulaFactory.getFirstComponent(gpp.ordinal())));

                rs = new Symbol("x");
                mx = d.clone();
                eq = new Equation(rs, mx, Relation.Equal);
                // The vertical tangent x = d is stored as the cell's second line, and the sloped
                // one stays the primary Equation.
                setLine(index, eq);

                xf = formulaFactory.equate(eq.getLhs().toStrings(), eq.getRhs().toStrings());
                result.addItem(new MathLine(xf, LineType.Result));

                addExplanation(index, red);
                result.decrementDepth();
            }
            else if (solver.hasAlternative() && solver.getAlternative().hasPointsOnly())
            {
                // two solutions:
                ArrayList uf = solver.getAlternative().getPoints();

                // The two slopes from the solver's alternative points give two lines; the first
                // becomes the cell's Equation and the second its second line.
                String[] r5 = new String[]{Messages.translate("Dwa rozwiązania:")};
                result.addItem(new MathLine(r5, 0, 0));
                r5 = new String[0];
                String r6 = Messages.translate("Pierwsze równanie");
                result.addItem(new MathLine(r5, r6));

                result.incrementDepth();
                rt2 = formulaFactory.appendValue(m.toStrings(), (MathNode) uf.get(0));
                result.addItem(new MathLine(rt2));
                rt2 = formulaFactory.appendValue(c.toStrings(), interceptOfSlope);
                result.addItem(new MathLine(rt2));

                MathNode intercept = interceptOfSlope.clone();
                intercept = intercept.substitute(m.getName(), ((MathNode) uf.get(0)).clone());
                rt2 = formulaFactory.appendValueLabeled(c.toStrings(), intercept, null, false);
                result.addItem(new MathLine(rt2));
                intercept.simplify();
                rt2 = formulaFactory.appendValue(c.toStrings(), intercept);
                result.addItem(new MathLine(rt2));

                lf1.setCoefficient((MathNode) uf.get(0));
                lf1.setConstant(intercept);
                lf1.combine();
                rs = new Symbol("y");
                mx = lf1.getBase();
                eq = new Equation(rs, mx, Relation.Equal);
                setCellFunction(index, eq);
                String[] xf = formulaFactory.equate(eq.getLhs().toStrings(), eq.getRhs().toStrings());
                result.addItem(new MathLine(xf, LineType.Result));
                result.decrementDepth();

                // second equation
                r5 = new String[0];
                r6 = Messages.translate("Drugie równanie");
                result.append(new MathLine(r5, r6));

                result.incrementDepth();
                rt2 = formulaFactory.appendValue(m.toStrings(), (MathNode) uf.get(1));
                result.addItem(new MathLine(rt2));
                rt2 = formulaFactory.appendValue(c.toStrings(), interceptOfSlope);
                result.addItem(new MathLine(rt2));

                intercept = interceptOfSlope.substitute(m.getName(), ((MathNode) uf.get(1)).clone());
                rt2 = formulaFactory.appendValueLabeled(c.toStrings(), intercept, null, false);
                result.addItem(new MathLine(rt2));
                intercept.simplify();
                rt2 = formulaFactory.appendValue(c.toStrings(), intercept);
                result.addItem(new MathLine(rt2));

                yy = new Symbol("x");
                lf1 = new LinearForm(null, yy);
                lf1.setCoefficient((MathNode) uf.get(1));
                lf1.setConstant(intercept);
                lf1.combine();
                if (MathUtils.nearlyEquals(lf1.getConstantTerm().getValue(), 0.0) ||
                        MathUtils.nearlyEquals(lf1.getCoefficient().getValue(), 0.0))
                    lf1.simplify();
                rs = new Symbol("y");
                mx = lf1.getBase();
                eq = new Equation(rs, mx, Relation.Equal);
                setLine(index, eq);

                xf = formulaFactory.equate(eq.getLhs().toStrings(), eq.getRhs().toStrings());
                result.addItem(new MathLine(xf, LineType.Result));
                result.decrementDepth();
            }
            else
            {
                // there is no solution
                wrong = new String[]{Messages.translate("Brak rozwiązań")};
                result.append(new MathLine(wrong, 0, 0));
                // markNoSolution flags the cell when the slope equation yields neither one slope
                // nor two.
                markNoSolution(index);
            }
        }

        endCalculation(index);
    }

    public void setArea(MathNode area)
    {
        MathNode old = this.area;
        this.area = area;
        updateValue(GeometryProperty.Area.ordinal(), this.area, old);
    }
    private math.MathNode linkedThird;
    private math.MathNode linkedFourth;
    private math.MathNode linkedFifth;
    private math.MathNode linkedSixth;
    private math.MathNode extraFirst;
    private math.MathNode extraSecond;
    private math.MathNode linkedSeventh;
    private math.MathNode linkedEighth;
    private LineEquation firstTangent;
    private LineEquation secondTangent;
    private math.MathNode linkedFirst;
    private math.MathNode linkedSecond;
    private math.MathNode extraThird;
    private math.MathNode extraFourth;
    private math.MathNode extraFifth;
    private Equation standardFormEquation;
    private Equation generalFormEquation;
    private Equation generalFormLine;
    private Equation reflectedStandardFormEquation;
    private Equation tangentLineEquation;
    private Equation randomLine;

    // Steps for the tangent lines to the circle that pass through point A
    public math.LineList solveSteps() {
        // Runs only when isAutoCalc holds; otherwise it returns an empty list. It fills auxiliaryN
        // and auxiliaryO instead of the cells. For a point on the circle, only auxiliaryN is
        // filled, in general form. For a point outside, each set gets one tangent in
        // slope-intercept form. For a point inside, only lines are produced.
        math.LineList lines = new math.LineList();
        if (isAutoCalc()) {
            GeometryProperty pointProperty = GeometryProperty.PointA;
            int pointOrdinal = pointProperty.ordinal();
            math.MathNode distanceSquared = math.CompositeExpression.add(
                    math.CompositeExpression.power(math.CompositeExpression.add(pointAX, math.CompositeExpression.negate(this.coefficientA)), new math.Fraction(2L)),
                    math.CompositeExpression.power(math.CompositeExpression.add(pointAY, math.CompositeExpression.negate(coefficientB)), new math.Fraction(2L)));
            math.MathNode radiusSquared = math.CompositeExpression.power(radius, new math.Fraction(2L));
            // A point on the circle gets solution sets in general form; any other point gets
            // slope-intercept sets.
            if (math.MathUtils.nearlyEquals(distanceSquared.getValue(), radiusSquared.getValue())) {
                resetSolutions(LineEquation.LineForm.General);
            } else {
                resetSolutions(LineEquation.LineForm.SlopeIntercept);
            }
            lines.append(new math.MathLine(formatForType(ConstructionType.Standard)));
            lines.append(new math.MathLine(this.auxiliaryN.getCalculator().buildHalvedSquareEquationWithLabels(GeometryQuantity.PointA.ordinal(), pointAX, pointAY)));
            math.TextValue substituteComment = new math.TextFormatter()
                    .format(i18n.Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s"),
                    new String[][]{this.cellTable.getTokens(pointProperty.ordinal())});
            lines.append(new math.MathLine(formatEquation(this.coefficientA, coefficientB, radius, pointAX, pointAY, false, false), substituteComment));
            lines.append(new math.MathLine(formatEquation(this.coefficientA, coefficientB, radius, pointAX, pointAY, true, false)));
            if (math.MathUtils.nearlyEquals(distanceSquared.getValue(), radiusSquared.getValue())) {
                lines.append(new math.MathLine(formulas.appendValue(distanceSquared.toStrings(), radiusSquared)));
                String[] onCircle = {i18n.Messages.translate("Punkt le\u017cy na okr\u0119gu")};
                lines.append(new math.MathLine(onCircle, 0, 0));
                math.TextValue tangentComment = new math.TextFormatter().format(i18n.Messages.translate("R\u00f3wnanie stycznej przechodz\u0105cej przez punkt"));
                lines.append(new math.MathLine(formulas.buildPointEquation(pointOrdinal), tangentComment));
                // The tangent at a point on the circle is (x0 − A)(x − A) + (y0 − B)(y − B) = r²,
                // expanded and moved to one side. Its x and y coefficients and the remaining
                // constant become the general form in auxiliaryN. Example: centre (1, 2), r = 5
                // and point (4, 6) give 3(x − 1) + 4(y − 2) = 25, that is 3x + 4y − 36 = 0.
                math.MathNode substituted = buildTangentConstraint(this.coefficientA, coefficientB, pointAX, pointAY, false);
                lines.append(new math.MathLine(formulas.appendValue(substituted.toStrings(), radiusSquared)));
                math.MathNode expanded = buildTangentConstraint(this.coefficientA, coefficientB, pointAX, pointAY, true);
                lines.append(new math.MathLine(formulas.appendValue(expanded.toStrings(), radiusSquared)));
                math.Symbol x = new math.Symbol(formulas.getXLabel(), formulas.getXNames());
                math.Symbol y = new math.Symbol(formulas.getYLabel(), formulas.getYNames());
                expanded.simplify();
                math.MathNode difference = math.CompositeExpression.add(expanded, math.CompositeExpression.negate(radiusSquared));
                lines.append(new math.MathLine(formulas.appendValue(difference.toStrings(), new math.WholeNumber(0L))));
                math.MathNode xCoefficient = math.CompositeExpression.coefficientOf(difference, x);
                math.MathNode yCoefficient = math.CompositeExpression.coefficientOf(difference, y);
                // The constant term is what remains after removing every term that contains x,
                // then every term that contains y. A missing part becomes 0.
                math.MathNode constant = math.CompositeExpression.removeTermsWith(math.CompositeExpression.removeTermsWith(difference, x.getName()), y.getName());
                this.auxiliaryN.setCoefficientGeneralA(xCoefficient == null ? new math.WholeNumber(0L) : xCoefficient);
                this.auxiliaryN.setCoefficientGeneralB(yCoefficient == null ? new math.WholeNumber(0L) : yCoefficient);
                this.auxiliaryN.setCoefficientGeneralC(constant == null ? new math.WholeNumber(0L) : constant);
                // A zero y coefficient is shown through getYFormText; otherwise the
                // slope-intercept expression of auxiliaryN is shown.
                if (math.MathUtils.nearlyEquals(this.auxiliaryN.getCoefficientGeneralB().getValue(), 0.0)) {
                    lines.append(new math.MathLine(this.auxiliaryN.getYFormText(), 0, 0, app.formula.FontStyle.NormalBold));
                } else {
                    lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(GeometryQuantity.PointY.ordinal(), this.auxiliaryN.slopeInterceptExpression()), 0, 0, app.formula.FontStyle.NormalBold));
                }
                auxiliaryO.clear();
            } else if (math.MathUtils.less(distanceSquared.getValue(), radiusSquared.getValue())) {
                lines.append(new math.MathLine(formulas.relate(distanceSquared.toStrings(), radiusSquared.toStrings(), app.formula.Relation.LessThan)));
                String[] noSolutions = {i18n.Messages.translate("Brak rozwi\u0105za\u0144"), " - ",
                        i18n.Messages.translate("punkt le\u017cy wewn\u0105trz okr\u0119gu")};
                lines.append(new math.MathLine(noSolutions, 0, 0));
            } else {
                lines.append(new math.MathLine(formulas.relate(distanceSquared.toStrings(), radiusSquared.toStrings(), app.formula.Relation.GreaterThan)));
                String[] outside = {i18n.Messages.translate("Punkt le\u017cy poza okr\u0119giem")};
                lines.append(new math.MathLine(outside, 0, 0));
                String[] twoSolutions = {i18n.Messages.translate("Dwa rozwi\u0105zania")};
                lines.append(new math.MathLine(twoSolutions, 0, 0));
                math.TextValue lineComment = new math.TextFormatter().format(i18n.Messages.translate("R\u00f3wnanie prostej"));
                GeometryQuantity pointY = GeometryQuantity.PointY;
                // For a point outside the circle, a line y = a·x + b through A = (x0, y0) has b =
                // y0 − a·x0. In the general form a·x − y + b = 0 its distance from the centre must
                // equal r, which after squaring gives (a·A − B + b)² = r²(a² + 1).
                lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTermLines(pointY.ordinal(), this.auxiliaryN.buildSlopeText(null, null, false)), lineComment));
                this.auxiliaryN.setPointX(pointAX);
                this.auxiliaryN.setPointY(pointAY);
                math.TextFormatter formatter = new math.TextFormatter();
                String template = i18n.Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s");
                String[][] templateArgs = new String[2][];
                templateArgs[0] = this.cellTable.getTokens(pointProperty.ordinal());
                app.formula.ArgumentTable lineTable = this.auxiliaryN.getCellTable();
                GeometryQuantity coefficientBProperty = GeometryQuantity.CoefficientB;
                templateArgs[1] = lineTable.getTokens(coefficientBProperty.ordinal());
                math.TextValue interceptComment = formatter.format(template, templateArgs);
                lines.append(new math.MathLine(formulas.equate(pointAY.toStrings(), this.auxiliaryN.buildSlopeFormula(null, null, false, pointAX)), interceptComment));
                GeometryQuantity coefficientAProperty = GeometryQuantity.CoefficientA;
                math.Symbol slope = new math.Symbol("a", this.auxiliaryN.getCellTable().getLabel(coefficientAProperty.ordinal()));
                math.Symbol slopeSquared = new math.Symbol("a", this.auxiliaryN.getCellTable().getLabel(coefficientAProperty.ordinal()), new math.Fraction(2L));
                math.CompositeExpression.Operator addition = math.CompositeExpression.Operator.Addition;
                math.CompositeExpression intercept = new math.CompositeExpression(math.CompositeExpression.multiply(math.CompositeExpression.negate(pointAX), slope), addition);
                intercept.addOperand(pointAY.clone());
                intercept.normalize();
                lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(coefficientBProperty.ordinal(), intercept)));
                intercept.simplify();
                this.auxiliaryN.setCoefficientB(intercept);
                lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTermLines(pointY.ordinal(), this.auxiliaryN.buildSlopeText(null, intercept, false))));
                this.auxiliaryN.setCell(GeometryQuantity.CoefficientGeneralA.ordinal(), slope.clone());
                this.auxiliaryN.setCell(GeometryQuantity.CoefficientGeneralB.ordinal(), new math.WholeNumber(-1L));
                this.auxiliaryN.setCell(GeometryQuantity.CoefficientGeneralC.ordinal(), intercept.clone());
                lines.append(new math.MathLine(this.auxiliaryN.buildGeneralFormText(this.auxiliaryN.getCoefficientGeneralA(), this.auxiliaryN.getCoefficientGeneralB(), this.auxiliaryN.getCoefficientGeneralC())));
                lines.append(new math.MathLine(formulas.appendValueLabeled(this.auxiliaryN.getCalculator().getDistanceToLineFormulaFlag(true).getLines(), radius, null, false)));
                lines.append(new math.MathLine(this.auxiliaryN.getCalculator().buildHalvedSquareEquationWithLabels(GeometryQuantity.Midpoint.ordinal(), this.coefficientA, coefficientB)));
                lines.append(new math.MathLine(formulas.appendValueLabeled(this.auxiliaryN.getCalculator().buildDistanceToLineFormulaCore(null, null, this.auxiliaryN.getCoefficientGeneralA(), this.auxiliaryN.getCoefficientGeneralB(), this.auxiliaryN.getCoefficientGeneralC(), true).getLines(), radius,
                        null, false)));
                lines.append(new math.MathLine(formulas.appendValueLabeled(this.auxiliaryN.getCalculator().buildDistanceToLineFormulaCore(this.coefficientA, coefficientB, this.auxiliaryN.getCoefficientGeneralA(), this.auxiliaryN.getCoefficientGeneralB(), this.auxiliaryN.getCoefficientGeneralC(), true).getLines(), radius,
                        null, false)));
                math.MathNode numerator = math.CompositeExpression.sum(math.CompositeExpression.multiply(this.auxiliaryN.getCoefficientGeneralA(), this.coefficientA), math.CompositeExpression.multiply(this.auxiliaryN.getCoefficientGeneralB(), coefficientB), this.auxiliaryN.getCoefficientGeneralC());
                // root is (a² + B²)^(1/2) with B = −1 here, so √(a² + 1). Its exponent is later
                // set to 1, so the squared equation reads r²(a² + 1).
                math.CompositeExpression root = new math.CompositeExpression(math.CompositeExpression.power(slope, new math.Fraction(2L)), addition, new math.Fraction(1L, 2L));
                root.addOperand(math.CompositeExpression.power(this.auxiliaryN.getCoefficientGeneralB(), new math.Fraction(2L)));
                lines.append(new math.MathLine(formulas.equateWithNotesAndSeparator(math.ExprTags.fraction(math.ExprTags.absolute(numerator.toStrings()), root.toStrings()), radius.toStrings(), root.toStrings(), new String[]{"*"})));
                math.CompositeExpression product = new math.CompositeExpression(radius.clone(), math.CompositeExpression.Operator.Multiplication);
                product.addOperand(root);
                lines.append(new math.MathLine(formulas.equateWithNotesAndSeparator(math.ExprTags.absolute(numerator.toStrings()), product.toStrings(), new String[0], new String[]{math.ExprTags.POWER_START, "2", math.ExprTags.POWER_END})));
                math.MathNode numeratorSquared = math.CompositeExpression.power(numerator, new math.Fraction(2L));
                root.setExponent(new math.Fraction(1L));
                product.getOperands().set(0, math.CompositeExpression.power(radius, new math.Fraction(2L)));
                lines.append(new math.MathLine(formulas.equate(numeratorSquared.toStrings(), product.toStrings())));
                product.simplify();
                math.MathNode quadratic = math.CompositeExpression.add(product, math.CompositeExpression.negate(numeratorSquared));
                lines.append(new math.MathLine(formulas.appendValue(quadratic.toStrings(), new math.WholeNumber(0L))));
                // The a² coefficient, the a coefficient and the terms without a feed the quadratic
                // in the slope. Example: centre (0, 0), r = 2 and point (2, 4) give b = 4 − 2a and
                // 4(a² + 1) − (4 − 2a)² = 16a − 12. With no a² term, the else branch below solves
                // a = 3/4.
                math.MathNode squareCoefficient = math.CompositeExpression.coefficientOf(quadratic, slopeSquared);
                math.MathNode linearCoefficient = math.CompositeExpression.coefficientOf(quadratic, slope);
                math.MathNode constantTerm = math.CompositeExpression.removeTermsWith(quadratic, slope.getName());
                if (squareCoefficient != null) {
                    QuadraticFunction equation = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
                    equation.getFormatter().setVariable(this.auxiliaryN.getCellTable().getEntry(coefficientAProperty.ordinal()));
                    equation.setCoefficientA(squareCoefficient);
                    equation.setCoefficientB(linearCoefficient == null ? new math.WholeNumber(0L) : linearCoefficient);
                    equation.setCoefficientC(constantTerm == null ? new math.WholeNumber(0L) : constantTerm);
                    lines.append(new math.MathLine(formulas.appendValue(quadratic.toStrings(), new math.WholeNumber(0L))));
                    lines.append(equation.buildZeroEquation());
                    lines.insertList(equation.getSheet(EquationVariable.Discriminant.ordinal(), true), 0);
                    lines.insertList(equation.getSheet(EquationVariable.DiscriminantSquareRoot.ordinal(), true), 0);
                    // If the discriminant is not negative, zero gives one tangent in auxiliaryN
                    // and clears auxiliaryO, while a positive value gives one tangent per root. A
                    // negative discriminant clears both sets.
                    if (!equation.isDiscriminantNegative()) {
                        if (equation.isDiscriminantZero()) {
                            lines.insertList(equation.getSheet(EquationVariable.Root0.ordinal(), true), 0);
                            math.MathNode slopeValue = equation.getRoot1();
                            math.MathNode interceptValue = intercept.substitute(slope.getName(), slopeValue);
                            lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(coefficientBProperty.ordinal(), interceptValue)));
                            interceptValue.simplify();
                            lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(coefficientBProperty.ordinal(), interceptValue)));
                            this.auxiliaryN.clear();
                            this.auxiliaryN.setCoefficientA(slopeValue);
                            this.auxiliaryN.setCoefficientB(interceptValue);
                            lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(pointY.ordinal(), this.auxiliaryN.slopeInterceptExpression()), 0, 0, app.formula.FontStyle.NormalBold));
                            auxiliaryO.clear();
                        } else {
                            // Two real roots: each slope gives its own tangent. The first goes to
                            // firstTangent and the second to auxiliaryO.
                            lines.insertList(equation.getSheet(EquationVariable.Root1.ordinal(), true), 0);
                            lines.insertList(equation.getSheet(EquationVariable.Root2.ordinal(), true), 0);
                            String[] twoSolutionsHeader = {i18n.Messages.translate("Dwa rozwi\u0105zania:")};
                            lines.append(new math.MathLine(twoSolutionsHeader, 0, 0));
                            lines.append(new math.MathLine(new String[0], i18n.Messages.translate("Pierwsze r\u00f3wnanie")));
                            lines.incrementDepth();
                            math.MathNode firstIntercept = intercept.clone().substitute(slope.getName(), equation.getRoot1());
                            lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTermWith(coefficientBProperty.ordinal(), firstIntercept, null, false)));
                            firstIntercept.simplify();
                            lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(coefficientBProperty.ordinal(), firstIntercept)));
                            this.auxiliaryN.clear();
                            this.auxiliaryN.setCoefficientA(equation.getRoot1());
                            this.auxiliaryN.setCoefficientB(firstIntercept);
                            app.formula.FontStyle bold = app.formula.FontStyle.NormalBold;
                            lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(pointY.ordinal(), this.auxiliaryN.slopeInterceptExpression()), 0, 0, bold));
                            lines.decrementDepth();
                            lines.append(new math.MathLine(new String[0], i18n.Messages.translate("Drugie r\u00f3wnanie")));
                            lines.incrementDepth();
                            math.MathNode secondIntercept = intercept.substitute(slope.getName(), equation.getRoot2());
                            lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTermWith(coefficientBProperty.ordinal(), secondIntercept, null, false)));
                            secondIntercept.simplify();
                            lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(coefficientBProperty.ordinal(), secondIntercept)));
                            auxiliaryO.clear();
                            auxiliaryO.setCoefficientA(equation.getRoot2());
                            auxiliaryO.setCoefficientB(secondIntercept);
                            lines.append(new math.MathLine(auxiliaryO.getCalculator().formatTerm(pointY.ordinal(), auxiliaryO.slopeInterceptExpression()), 0, 0, bold));
                            lines.decrementDepth();
                        }
                    } else {
                        lines.insertList(equation.getSheet(EquationVariable.Root1.ordinal(), true), 0);
                        this.auxiliaryN.clear();
                        auxiliaryO.clear();
                    }
                } else {
                    // Linear case: a = −constant / linear coefficient. The second tangent is
                    // vertical when x0 equals A + r or A − r, as in the example above, where 2 = 0
                    // + 2. It is stored in auxiliaryO as 1·x + 0·y − x0 = 0.
                    math.MathNode slopeValue = math.CompositeExpression.divide(math.CompositeExpression.negate(constantTerm == null ? new math.WholeNumber(0L) : constantTerm), linearCoefficient);
                    slopeValue.simplify();
                    lines.append(new math.MathLine(formulas.equate(slope.toStrings(), slopeValue.toStrings())));
                    math.MathNode interceptValue = intercept.substitute(slope.getName(), slopeValue);
                    lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(coefficientBProperty.ordinal(), interceptValue)));
                    interceptValue.simplify();
                    lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(coefficientBProperty.ordinal(), interceptValue)));
                    this.auxiliaryN.clear();
                    this.auxiliaryN.setCoefficientA(slopeValue);
                    this.auxiliaryN.setCoefficientB(interceptValue);
                    app.formula.FontStyle bold = app.formula.FontStyle.NormalBold;
                    lines.append(new math.MathLine(this.auxiliaryN.getCalculator().formatTerm(pointY.ordinal(), this.auxiliaryN.slopeInterceptExpression()), 0, 0, bold));
                    // The second tangent is vertical when the point lies level with the leftmost or rightmost point of the circle
                    if (math.MathUtils.nearlyEquals(this.coefficientA.getValue() + radius.getValue(), pointAX.getValue())
                            || math.MathUtils.nearlyEquals(this.coefficientA.getValue() - radius.getValue(), pointAX.getValue())) {
                        auxiliaryO.clear();
                        auxiliaryO.setCoefficientGeneralA(new math.WholeNumber(1L));
                        auxiliaryO.setCoefficientGeneralB(new math.WholeNumber(0L));
                        auxiliaryO.setCoefficientGeneralC(math.CompositeExpression.negate(pointAX));
                        lines.append(new math.MathLine(formulas.formatTerm(GeometryProperty.PointX.ordinal(), pointAX), 0, 0, bold));
                    }
                }
            }
        }
        return lines;
    }

    /**
     * Same old-then-new order as the other equation setters, applied to the bisector line's
     * Equation.
     */
    public void setBisectorLine(math.MathNode expression) {
        math.MathNode previous = this.bisectorLine.getRhs();
        this.bisectorLine.setRhs(expression);
        updateValue(GeometryProperty.BisectorLine.ordinal(), this.bisectorLine.getRhs(), previous);
    }

    /**
     * Tangent also needs point A; every other type needs only the centre and the radius. Each
     * required value must be set and pass isWithinRange, so a radius of 200000, for example, makes
     * this false.
     */
    public boolean hasAllInputs() {
        if (this.constructionType == ConstructionType.Tangent) {
            return coefficientA != null && coefficientB != null && radius != null && pointAX != null && pointAY != null
                    && isWithinRange(coefficientA.getValue()) && isWithinRange(coefficientB.getValue())
                    && isWithinRange(radius.getValue()) && isWithinRange(pointAX.getValue()) && isWithinRange(pointAY.getValue());
        }
        return coefficientA != null && coefficientB != null && radius != null && isWithinRange(coefficientA.getValue())
                && isWithinRange(coefficientB.getValue()) && isWithinRange(radius.getValue());
    }

    /**
     * Reports the centre's x coordinate; solveGeneralForm, solveLinearForPoint and solveSteps read
     * the field directly.
     */
    public void setCoefficientA(math.MathNode expression) {
        math.MathNode previous = this.coefficientA;
        this.coefficientA = expression;
        updateValue(GeometryProperty.CoefficientA.ordinal(), this.coefficientA, previous);
    }

    /**
     * Reports an entered diameter; tryApplyRule then passes it to updateMeasures to derive the
     * radius.
     */
    public void setDiameter(math.MathNode expression) {
        math.MathNode previous = this.diameter;
        this.diameter = expression;
        updateValue(GeometryProperty.Diameter.ordinal(), this.diameter, previous);
    }

    /**
     * Null for every type other than Standard, General and Tangent, as formatForType returns.
     */
    @Override
    public String[] getHeaders() {
        return formatForType(this.constructionType);
    }

    public void setCoefficientB(math.MathNode expression) {
        math.MathNode previous = this.coefficientB;
        this.coefficientB = expression;
        updateValue(GeometryProperty.CoefficientB.ordinal(), this.coefficientB, previous);
    }

    public math.MathNode getArea() {
        return this.area;
    }

    /**
     * Token kinds allowed in constant entries: the x variable, the y variable and the equals sign.
     */
    @Override
    public ArrayList getConstantTypes() {
        ArrayList arrayList = new ArrayList<>();
        arrayList.add(app.formula.TokenType.VariableX);
        arrayList.add(app.formula.TokenType.VariableY);
        arrayList.add(app.formula.TokenType.SignEqual);
        return arrayList;
    }

    public math.MathNode getBisectorLine() {
        return this.bisectorLine.hasBothSides() ? this.bisectorLine.getRhs() : null;
    }

    /**
     * The general A coefficient; evaluateCell reads the general coefficients to bound one
     * another's ranges.
     */
    public void setCoefficientGeneralA(math.MathNode expression) {
        math.MathNode previous = this.coefficientGeneralA;
        this.coefficientGeneralA = expression;
        updateValue(GeometryProperty.CoefficientGeneralA.ordinal(), this.coefficientGeneralA, previous);
    }

    /**
     * For the three auto-calculated types, returns a list holding the calculation list of the
     * type's target cell as marked in the constructor: TangentLine, StandardFormEquation or
     * GeneralFormEquation. Other types use the inherited list.
     */
    @Override
    public ArrayList getBlockedIds() {
        if (this.constructionType == ConstructionType.Tangent) {
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(getCalculations(GeometryProperty.TangentLine.ordinal()));
            return arrayList;
        } else if (this.constructionType == ConstructionType.General) {
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(getCalculations(GeometryProperty.StandardFormEquation.ordinal()));
            return arrayList;
        } else if (this.constructionType == ConstructionType.Standard) {
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(getCalculations(GeometryProperty.GeneralFormEquation.ordinal()));
            return arrayList;
        } else {
            return super.getBlockedIds();
        }
    }

    public math.MathNode getCoefficientA() {
        return this.coefficientA;
    }

    public void setCoefficientGeneralB(math.MathNode expression) {
        math.MathNode previous = this.coefficientGeneralB;
        this.coefficientGeneralB = expression;
        updateValue(GeometryProperty.CoefficientGeneralB.ordinal(), this.coefficientGeneralB, previous);
    }

    public double getCoefficientAValue() {
        return this.coefficientA != null ? this.coefficientA.getValue() : Double.NaN;
    }

    public void setCoefficientGeneralC(math.MathNode expression) {
        math.MathNode previous = this.coefficientGeneralC;
        this.coefficientGeneralC = expression;
        updateValue(GeometryProperty.CoefficientGeneralC.ordinal(), this.coefficientGeneralC, previous);
    }

    public math.MathNode getCoefficientB() {
        return this.coefficientB;
    }

    /**
     * Stores the relation text; the relation methods write the same field through setCell.
     */
    public void setDescriptiveCondition(math.MathNode expression) {
        math.MathNode previous = this.descriptiveCondition;
        this.descriptiveCondition = expression;
        updateValue(GeometryProperty.DescriptiveCondition.ordinal(), this.descriptiveCondition, previous);
    }

    public double getCoefficientBValue() {
        return this.coefficientB != null ? this.coefficientB.getValue() : Double.NaN;
    }

    public void setDistanceBetweenTwoCenters(math.MathNode expression) {
        math.MathNode previous = this.distanceBetweenTwoCenters;
        this.distanceBetweenTwoCenters = expression;
        updateValue(GeometryProperty.DistanceBetweenTwoCenters.ordinal(), this.distanceBetweenTwoCenters, previous);
    }

    /**
     * Empties every output cell through setCell(null) and clears its argument names when it has
     * any, then drops the alternates and second lines before the inherited reset. Inputs are left
     * as they are, and recalculate starts from them.
     */
    @Override
    public void resetSheets() {
        for (Integer intValue : (ArrayList<Integer>) this.outputIds) {
            int i = intValue;
            setCell(i, null);
            if (getCellArgs(i) != null) {
                setCellNames(i, null);
            }
        }
        clearCaches();
        super.resetSheets();
    }

    @Override
    public math.MathNode getLinkedCell(int order) {
        switch (GeometryProperty.values()[order].ordinal()) {
            case 19:
                return this.cellConstant19;
            case 20:
                return this.cellConstant20;
            case 0:
                return this.cellConstant0;
            case 1:
                return this.cellConstant1;
            case 12:
                return this.cellConstant12;
            case 13:
                return this.cellConstant13;
            case 9:
                return this.cellConstant9;
            case 10:
                return this.cellConstant10;
            default:
                return null;
        }
    }

    public math.MathNode getCoefficientGeneralA() {
        return this.coefficientGeneralA;
    }

    public void setGeneralFormEquation(math.MathNode expression) {
        math.MathNode previous = this.constraintA.getRhs();
        this.constraintA.setRhs(expression);
        updateValue(GeometryProperty.GeneralFormEquation.ordinal(), this.constraintA.getRhs(), previous);
    }

    @Override
    public String getTitle() {
        return typeName(this.constructionType);
    }

    public math.MathNode getCoefficientGeneralB() {
        return this.coefficientGeneralB;
    }

    /**
     * Reports the midpoint's x coordinate; buildStandardFormStep writes the field directly
     * instead.
     */
    public void setMidpointX(math.MathNode expression) {
        math.MathNode previous = this.midpointX;
        this.midpointX = expression;
        updateValue(GeometryProperty.MidpointX.ordinal(), this.midpointX, previous);
    }

    @Override
    protected void updateLineDependency(int order) {
        switch (GeometryProperty.values()[order]) {
            case GeneralFormEquation:
                this.constraintB.clearSides();
                break;
            case StandardFormEquation:
                this.circleEquation.clearSides();
                break;
            case ReflectedStandardFormEquation:
                this.constraintD.clearSides();
                break;
            case TangentLine:
                this.constraintF.clearSides();
                break;
            case RandomLine:
                this.constraintH.clearSides();
                break;
            default:
                break;
        }
    }

    public math.MathNode getCoefficientGeneralC() {
        return this.coefficientGeneralC;
    }

    public void setMidpointY(math.MathNode expression) {
        math.MathNode previous = this.midpointY;
        this.midpointY = expression;
        updateValue(GeometryProperty.MidpointY.ordinal(), this.midpointY, previous);
    }

    @Override
    public math.MathNode getCellValue(int order) {
        GeometryProperty property = GeometryProperty.values()[order];
        switch (property) {
            case CoefficientA:
                return getCoefficientA();
            case CoefficientB:
                return getCoefficientB();
            case PointAX:
                return getPointAX();
            case PointAY:
                return getPointAY();
            case PointX:
                return getPointX();
            case PointY:
                return getPointY();
            case Root1:
                return getRoot1();
            case Root2:
                return getRoot2();
            case CoefficientGeneralA:
                return getCoefficientGeneralA();
            case CoefficientGeneralB:
                return getCoefficientGeneralB();
            case CoefficientGeneralC:
                return getCoefficientGeneralC();
            case PointBX:
                return getPointBX();
            case PointBY:
                return getPointBY();
            case PointCX:
                return getPointCX();
            case PointCY:
                return getPointCY();
            case MidpointX:
                return getMidpointX();
            case MidpointY:
                return getMidpointY();
            case Diameter:
                return getDiameter();
            case Radius:
                return getRadius();
            case RadiusOfSecondCircle:
                return getRadiusOfSecondCircle();
            case Area:
                return getArea();
            case Perimeter:
                return getPerimeter();
            case GeneralFormEquation:
                return getGeneralFormEquation();
            case StandardFormEquation:
                return getStandardFormEquation();
            case ReflectedStandardFormEquation:
                return getReflectedStandardFormEquation();
            case TangentLine:
                return getTangentLine();
            case RandomLine:
                return getRandomLineEquation();
            case BisectorLine:
                return getBisectorLine();
            case VectorUX:
                return getSolutionX();
            case VectorUY:
                return getSolutionY();
            case DescriptiveCondition:
                return getDescriptiveCondition();
            case DistanceBetweenTwoCenters:
                return getDistanceBetweenTwoCenters();
            default:
                return null;
        }
    }

    public math.MathNode getDescriptiveCondition() {
        return this.descriptiveCondition;
    }

    /**
     * Reports point A's x coordinate; solveSteps uses it as the point the tangents pass through.
     */
    public void setPointAX(math.MathNode expression) {
        math.MathNode previous = this.pointAX;
        this.pointAX = expression;
        updateValue(GeometryProperty.PointAX.ordinal(), this.pointAX, previous);
    }

    public void setPointAY(math.MathNode expression) {
        math.MathNode previous = this.pointAY;
        this.pointAY = expression;
        updateValue(GeometryProperty.PointAY.ordinal(), this.pointAY, previous);
    }

    /**
     * Delegates to the full constructor with the defaults from
     * CircleProblem.buildLabels().
     */
    public CircleConstruction(ConstructionType constructionType, HintSource context, app.formula.ArgumentTable cellTable) {
        // The names map from buildLabels is later edited with put by the full constructor for
        // several types.
        this(constructionType, context, cellTable, CircleProblem.buildLabels());
    }

	/**
	 * Sets the aliases, links the document's measure slots to the cells, creates one empty
	 * Equation for each function cell, and types the point-like cells, before each type's target
	 * cells are made required and marked. names is stored as given and then changed with put for
	 * several types, so the caller's map is edited.
	 */
	public CircleConstruction(ConstructionType constructionType, HintSource document, ArgumentTable table, LinkedHashMap<Integer, String> names) {
		this.constructionType = constructionType;
		this.cellTable = table;
		this.names = names;
		formulaFactory = new CircleProblem(table, names);
		this.document = document;
		// The other parts of this class read the same type, formulas and circle solver under these
		// names.
		this.type = constructionType;
		this.formulas = this.problem = formulaFactory;
		this.sources = this.hintSource = document;

		// Each document index used by computeCircleMeasures and updateMeasures gets the slot of
		// the matching cell: level for Perimeter, count for Area, size for Diameter and index for
		// Radius.
		document.getCellTable().copyToIndex(document.getLevel(), this.cellTable.getSlot(GeometryProperty.Perimeter.ordinal()));
		document.getCellTable().copyToIndex(document.getCount(), this.cellTable.getSlot(GeometryProperty.Area.ordinal()));
		document.getCellTable().copyToIndex(document.getSize(), this.cellTable.getSlot(GeometryProperty.Diameter.ordinal()));
		document.getCellTable().copyToIndex(document.getIndex(), this.cellTable.getSlot(GeometryProperty.Radius.ordinal()));
		// The Equation objects are created here, so clear, clearCaches and the equation getters
		// always have objects to call.
		objects = new TermTriple();
		constraintY = new Equation();
		circleEquation = new Equation();
		constraintA = new Equation();
		constraintB = new Equation();
		constraintC = new Equation();
		constraintD = new Equation();
		circleRow = new Equation();
		constraintF = new Equation();
		constraintG = new Equation();
		constraintH = new Equation();
		bisectorLine = new Equation();
		// Point-like cells hold two coordinates, the equation cells hold functions, VectorU holds
		// a vector and DescriptiveCondition holds text.
		setCellType(GeometryProperty.PointA.ordinal(), ValueType.TwoDimensionalPoint);
		setCellType(GeometryProperty.PointB.ordinal(), ValueType.TwoDimensionalPoint);
		setCellType(GeometryProperty.PointC.ordinal(), ValueType.TwoDimensionalPoint);
		setCellType(GeometryProperty.Midpoint.ordinal(), ValueType.TwoDimensionalPoint);
		setCellType(GeometryProperty.MidpointFromCoefficients.ordinal(), ValueType.TwoDimensionalPoint);
		setCellType(GeometryProperty.GeneralFormEquation.ordinal(), ValueType.Function);
		setCellType(GeometryProperty.StandardFormEquation.ordinal(), ValueType.Function);
		setCellType(GeometryProperty.ReflectedStandardFormEquation.ordinal(), ValueType.Function);
		setCellType(GeometryProperty.TangentLine.ordinal(), ValueType.Function);
		setCellType(GeometryProperty.RandomLine.ordinal(), ValueType.Function);
		setCellType(GeometryProperty.BisectorLine.ordinal(), ValueType.Function);
		setCellType(GeometryProperty.VectorU.ordinal(), ValueType.Vector);
		setCellType(GeometryProperty.DescriptiveCondition.ordinal(), ValueType.Text);
		// This common block makes the helper cells optional for every type. The switch below runs
		// afterwards, so its calls win when it sets the same cell again, as Standard does for
		// GeneralFormEquation.
		setCellOptional(GeometryProperty.MidpointFromCoefficients.ordinal(), true);
		setCellOptional(GeometryProperty.MidpointX.ordinal(), true);
		setCellOptional(GeometryProperty.MidpointY.ordinal(), true);
		setCellOptional(GeometryProperty.PointAX.ordinal(), true);
		setCellOptional(GeometryProperty.PointAY.ordinal(), true);
		setCellOptional(GeometryProperty.PointBX.ordinal(), true);
		setCellOptional(GeometryProperty.PointBY.ordinal(), true);
		setCellOptional(GeometryProperty.PointCX.ordinal(), true);
		setCellOptional(GeometryProperty.PointCY.ordinal(), true);
		setCellOptional(GeometryProperty.GeneralFormEquation.ordinal(), true);
		setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), true);
		setCellOptional(GeometryProperty.ReflectedStandardFormEquation.ordinal(), true);
		setCellOptional(GeometryProperty.TangentLine.ordinal(), true);
		setCellOptional(GeometryProperty.TangentLineCoefficientA.ordinal(), true);
		setCellOptional(GeometryProperty.RandomLine.ordinal(), true);
		setCellOptional(GeometryProperty.RandomLineCoefficientA.ordinal(), true);
		setCellOptional(GeometryProperty.BisectorLine.ordinal(), true);
		setCellOptional(GeometryProperty.BisectorLineCoefficientA.ordinal(), true);
		setCellOptional(GeometryProperty.VectorU.ordinal(), true);
		setCellOptional(GeometryProperty.VectorUX.ordinal(), true);
		setCellOptional(GeometryProperty.VectorUY.ordinal(), true);
		setCellOptional(GeometryProperty.DescriptiveCondition.ordinal(), true);
		setCellOptional(GeometryProperty.DistanceBetweenTwoCenters.ordinal(), true);
		setCellOptional(GeometryProperty.RadiusOfSecondCircle.ordinal(), true);

		// Each case makes its type's target cells required and marked, keeps the rest optional,
		// and may relabel cells through names and the table.
		switch (constructionType) {
			// Standard's target is the general form, made required, marked and given the highest
			// priority. The general coefficients and the points stay optional.
			case Standard: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointB.ordinal(), true);
				setCellOptional(GeometryProperty.PointA.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.Midpoint.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.GeneralFormEquation.ordinal(), false);
				setMarked(GeometryProperty.GeneralFormEquation.ordinal(), true);
				setCellFormat(GeometryProperty.GeneralFormEquation.ordinal(), PropertyFlag.HasHighestPriority);
				setCellOptional(GeometryProperty.MidpointFromCoefficients.ordinal(), false);

				break;
			}
			// General's target is the standard form. The midpoint, radius and measures are marked
			// and touched in the table, and the random line gets a cell flag.
			case General: {
				setCellFlag(GeometryProperty.RandomLine.ordinal(), true);
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.PointB.ordinal(), true);
				setCellOptional(GeometryProperty.PointA.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				setCellFormat(GeometryProperty.StandardFormEquation.ordinal(), PropertyFlag.HasHighestPriority);
				setMarked(GeometryProperty.Midpoint.ordinal(), true);
				setMarked(GeometryProperty.Radius.ordinal(), true);
				setMarked(GeometryProperty.Area.ordinal(), true);
				setMarked(GeometryProperty.Perimeter.ordinal(), true);
				setMarked(GeometryProperty.Diameter.ordinal(), true);
				table.touch(GeometryProperty.Midpoint.ordinal());
				table.touch(GeometryProperty.Radius.ordinal());
				table.touch(GeometryProperty.Diameter.ordinal());
				table.touch(GeometryProperty.Area.ordinal());
				table.touch(GeometryProperty.Perimeter.ordinal());


				break;
			}
			// Tangent's target is the tangent line. The measures stay optional, and point A gets
			// its own name for this task.
			case Tangent: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointB.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.Area.ordinal(), true);
				setCellOptional(GeometryProperty.Perimeter.ordinal(), true);
				setCellOptional(GeometryProperty.Diameter.ordinal(), true);
				setCellOptional(GeometryProperty.Midpoint.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.MidpointFromCoefficients.ordinal(), false);
				setCellOptional(GeometryProperty.TangentLine.ordinal(), false);
				setMarked(GeometryProperty.TangentLine.ordinal(), true);
				setCellFormat(GeometryProperty.TangentLine.ordinal(), PropertyFlag.HasHighestPriority);
				names.put(GeometryProperty.PointA.ordinal(), Messages.translate("Punkt przej\u015bcia stycznej"));
				break;
			}
			// ThreePoints' target is the standard form, with the centre, radius and measures
			// marked and touched.
			case ThreePoints: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				setMarked(GeometryProperty.Area.ordinal(), true);
				setMarked(GeometryProperty.Perimeter.ordinal(), true);
				setMarked(GeometryProperty.Diameter.ordinal(), true);
				setMarked(GeometryProperty.Radius.ordinal(), true);
				setMarked(GeometryProperty.Midpoint.ordinal(), true);
				table.touch(GeometryProperty.Midpoint.ordinal());
				table.touch(GeometryProperty.Radius.ordinal());
				table.touch(GeometryProperty.Diameter.ordinal());
				table.touch(GeometryProperty.Area.ordinal());
				table.touch(GeometryProperty.Perimeter.ordinal());
				break;
			}
			// TwoPoints' target is the standard form, with the radius and measures marked and
			// touched. Point A gets a name for this task.
			case TwoPoints: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointB.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				setMarked(GeometryProperty.Area.ordinal(), true);
				setMarked(GeometryProperty.Perimeter.ordinal(), true);
				setMarked(GeometryProperty.Diameter.ordinal(), true);
				setMarked(GeometryProperty.Radius.ordinal(), true);
				table.touch(GeometryProperty.Radius.ordinal());
				table.touch(GeometryProperty.Diameter.ordinal());
				table.touch(GeometryProperty.Area.ordinal());
				table.touch(GeometryProperty.Perimeter.ordinal());
				names.put(GeometryProperty.PointA.ordinal(), Messages.translate("Punkt na okr\u0119gu"));
				break;
			}
			// MiddlePointAndRadius' target is the standard form, and only the measures are
			// touched.
			case MiddlePointAndRadius: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointA.ordinal(), true);
				setCellOptional(GeometryProperty.PointB.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				table.touch(GeometryProperty.Diameter.ordinal());
				table.touch(GeometryProperty.Area.ordinal());
				table.touch(GeometryProperty.Perimeter.ordinal());

				break;
			}
			// RadiusAndTwoPoints' target is the standard form with the midpoint marked. Points A
			// and B get the same name.
			case RadiusAndTwoPoints: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				setMarked(GeometryProperty.Midpoint.ordinal(), true);
				table.touch(GeometryProperty.Midpoint.ordinal());
				table.touch(GeometryProperty.Diameter.ordinal());
				table.touch(GeometryProperty.Area.ordinal());
				table.touch(GeometryProperty.Perimeter.ordinal());
				names.put(GeometryProperty.PointA.ordinal(), Messages.translate("Punkt na okr\u0119gu"));
				names.put(GeometryProperty.PointB.ordinal(), Messages.translate("Punkt na okr\u0119gu"));
				break;
			}
			// ReflectAboutLine's targets are both the circle and its image, and the bisector line
			// is required. Point B and its coordinates get S' tokens, and the random line is
			// relabelled as the line SS'.
			case ReflectAboutLine: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointA.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.Area.ordinal(), true);
				setCellOptional(GeometryProperty.Perimeter.ordinal(), true);
				setCellOptional(GeometryProperty.Diameter.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				setCellOptional(GeometryProperty.ReflectedStandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.ReflectedStandardFormEquation.ordinal(), true);
				setCellOptional(GeometryProperty.BisectorLine.ordinal(), false);

				names.put(GeometryProperty.PointB.ordinal(), Messages.translate("\u015arodek okr\u0119gu przekszta\u0142conego"));
				names.put(GeometryProperty.PointBX.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna x punktu") + " S'");
				names.put(GeometryProperty.PointBY.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna y punktu") + " S'");
				table.putTokensWithTransparency(GeometryProperty.PointBX.ordinal(), new String[] { Messages.translate("x"), ExprTags.subStart, "S'", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointBY.ordinal(), new String[] { Messages.translate("y"), ExprTags.subStart, "S'", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointB.ordinal(), new String[] { Messages.translate("S'") }, ColorPalette.getLightGreen());

				setCellOptional(GeometryProperty.PointBX.ordinal(), true);
				setCellOptional(GeometryProperty.PointBY.ordinal(), true);

				table.putTokensWithTransparency(GeometryProperty.RandomLine.ordinal(), new String[] { Messages.translate("l"), ExprTags.subStart, "SS'", ExprTags.subEnd }, ColorPalette.getLightGreen());
				names.put(GeometryProperty.RandomLine.ordinal(), Messages.translate("R\u00f3wnanie prostej") + " SS'");
				names.put(GeometryProperty.RandomLineCoefficientA.ordinal(), Messages.translate("Wsp\u00f3\u0142czynnik kierunkowy prostej") + " SS'");

				setCellOptional(GeometryProperty.RandomLine.ordinal(), true);
				break;
			}
			// ReflectAboutPoint's targets are the circle and its image. Point A and its
			// coordinates are renamed for this task, and point B gets the S' tokens.
			case ReflectAboutPoint: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.Area.ordinal(), true);
				setCellOptional(GeometryProperty.Perimeter.ordinal(), true);
				setCellOptional(GeometryProperty.Diameter.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				setCellOptional(GeometryProperty.ReflectedStandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.ReflectedStandardFormEquation.ordinal(), true);

				names.put(GeometryProperty.PointA.ordinal(), Messages.translate("Punkt \u015brodkowy do symetrii"));
				names.put(GeometryProperty.PointAX.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna x \u015brodka symetrii"));
				names.put(GeometryProperty.PointAY.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna y \u015brodka symetrii"));
				names.put(GeometryProperty.PointB.ordinal(), Messages.translate("\u015arodek okr\u0119gu przekszta\u0142conego"));
				names.put(GeometryProperty.PointBX.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna x punktu") + " S'");
				names.put(GeometryProperty.PointBY.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna y punktu") + " S'");

				table.putTokensWithTransparency(GeometryProperty.PointBX.ordinal(), new String[] { Messages.translate("x"), ExprTags.subStart, "S'", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointBY.ordinal(), new String[] { Messages.translate("y"), ExprTags.subStart, "S'", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointB.ordinal(), new String[] { Messages.translate("S'") }, ColorPalette.getLightGreen());


				setCellOptional(GeometryProperty.PointBX.ordinal(), true);
				setCellOptional(GeometryProperty.PointBY.ordinal(), true);
				break;
			}
			// TranslationByVector's targets are the circle and its image, the vector is required,
			// and point B gets the S' tokens.
			case TranslationByVector: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointA.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.Area.ordinal(), true);
				setCellOptional(GeometryProperty.Perimeter.ordinal(), true);
				setCellOptional(GeometryProperty.Diameter.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				setCellOptional(GeometryProperty.ReflectedStandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.ReflectedStandardFormEquation.ordinal(), true);
				setCellOptional(GeometryProperty.VectorU.ordinal(), false);

				names.put(GeometryProperty.PointB.ordinal(), Messages.translate("\u015arodek okr\u0119gu przekszta\u0142conego"));
				names.put(GeometryProperty.PointBX.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna x punktu") + " S'");
				names.put(GeometryProperty.PointBY.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna y punktu") + " S'");
				table.putTokensWithTransparency(GeometryProperty.PointBX.ordinal(), new String[] { Messages.translate("x"), ExprTags.subStart, "S'", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointBY.ordinal(), new String[] { Messages.translate("y"), ExprTags.subStart, "S'", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointB.ordinal(), new String[] { Messages.translate("S'") }, ColorPalette.getLightGreen());

				setCellOptional(GeometryProperty.PointBX.ordinal(), true);
				setCellOptional(GeometryProperty.PointBY.ordinal(), true);
				break;
			}
			// TwoCircles requires the second radius and targets both circle equations and the
			// relation text. Point A is relabelled P for the common point, and point B carries the
			// second circle's centre.
			case TwoCircles: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.Area.ordinal(), true);
				setCellOptional(GeometryProperty.Perimeter.ordinal(), true);
				setCellOptional(GeometryProperty.Diameter.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				setCellOptional(GeometryProperty.DescriptiveCondition.ordinal(), false);
				setMarked(GeometryProperty.DescriptiveCondition.ordinal(), true);
				setCellOptional(GeometryProperty.RadiusOfSecondCircle.ordinal(), false);

				names.put(GeometryProperty.PointA.ordinal(), Messages.translate("Punkt styczno\u015bci lub przeci\u0119cia"));
				table.putTokensWithTransparency(GeometryProperty.PointA.ordinal(), new String[] { "P" }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointAX.ordinal(), new String[] { Messages.translate("x"), ExprTags.subStart, "P", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointAY.ordinal(), new String[] { Messages.translate("y"), ExprTags.subStart, "P", ExprTags.subEnd }, ColorPalette.getLightGreen());
				names.put(GeometryProperty.PointAX.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna x punktu") + " P");
				names.put(GeometryProperty.PointAY.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna y punktu") + " P");
				setCellOptional(GeometryProperty.PointAX.ordinal(), true);
				setCellOptional(GeometryProperty.PointAY.ordinal(), true);

				setMarked(GeometryProperty.PointA.ordinal(), true);
				table.putTokensWithTransparency(GeometryProperty.ReflectedStandardFormEquation.ordinal(), new String[] { Messages.translate("l") }, ColorPalette.getLightGreen());

				names.put(GeometryProperty.ReflectedStandardFormEquation.ordinal(), Messages.translate("R\u00f3wnanie okr\u0119gu") + " II");
				setCellOptional(GeometryProperty.ReflectedStandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.ReflectedStandardFormEquation.ordinal(), true);

				names.put(GeometryProperty.PointB.ordinal(), Messages.translate("\u015arodek okr\u0119gu") + " II");
				names.put(GeometryProperty.PointBX.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna x \u015brodka okr\u0119gu") + " II");
				names.put(GeometryProperty.PointBY.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna y \u015brodka okr\u0119gu") + " II");

				table.putTokensWithTransparency(GeometryProperty.PointBX.ordinal(), new String[] { Messages.translate("x"), ExprTags.subStart, "S\u2082", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointBY.ordinal(), new String[] { Messages.translate("y"), ExprTags.subStart, "S\u2082", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointB.ordinal(), new String[] { Messages.translate("S\u2082") }, ColorPalette.getLightGreen());

				setCellOptional(GeometryProperty.PointBX.ordinal(), true);
				setCellOptional(GeometryProperty.PointBY.ordinal(), true);

				table.touch(GeometryProperty.StandardFormEquation.ordinal());
				table.touch(GeometryProperty.RadiusOfSecondCircle.ordinal());
				table.touch(GeometryProperty.PointB.ordinal());
				table.touch(GeometryProperty.ReflectedStandardFormEquation.ordinal());
				table.touch(GeometryProperty.PointA.ordinal());
				table.touch(GeometryProperty.DescriptiveCondition.ordinal());
				break;
			}
			// CircleAndLine requires the line and targets the circle equation and the relation
			// text. Point A is relabelled P, and the distance cell is renamed for the
			// centre-to-line distance.
			case CircleAndLine: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointB.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.Area.ordinal(), true);
				setCellOptional(GeometryProperty.Perimeter.ordinal(), true);
				setCellOptional(GeometryProperty.Diameter.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				setCellOptional(GeometryProperty.DescriptiveCondition.ordinal(), false);
				setMarked(GeometryProperty.DescriptiveCondition.ordinal(), true);
				setCellOptional(GeometryProperty.RandomLine.ordinal(), false);

				names.put(GeometryProperty.PointA.ordinal(), Messages.translate("Punkt styczno\u015bci lub przeci\u0119cia"));
				table.putTokensWithTransparency(GeometryProperty.PointA.ordinal(), new String[] { "P" }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointAX.ordinal(), new String[] { Messages.translate("x"), ExprTags.subStart, "P", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointAY.ordinal(), new String[] { Messages.translate("y"), ExprTags.subStart, "P", ExprTags.subEnd }, ColorPalette.getLightGreen());
				names.put(GeometryProperty.PointAX.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna x punktu") + " P");
				names.put(GeometryProperty.PointAY.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna y punktu") + " P");
				setCellOptional(GeometryProperty.PointAX.ordinal(), true);
				setCellOptional(GeometryProperty.PointAY.ordinal(), true);

				setMarked(GeometryProperty.PointA.ordinal(), true);
				table.putTokensWithTransparency(GeometryProperty.DistanceBetweenTwoCenters.ordinal(), new String[] { Messages.translate("d"), ExprTags.subStart, "S,l", ExprTags.subEnd }, ColorPalette.getLightGreen());
				names.put(GeometryProperty.DistanceBetweenTwoCenters.ordinal(), Messages.translate("Odleg\u0142o\u015b\u0107 \u015brodka okr\u0119gu od prostej"));

				setCellOptional(GeometryProperty.DistanceBetweenTwoCenters.ordinal(), true);


				table.touch(GeometryProperty.StandardFormEquation.ordinal());
				table.touch(GeometryProperty.RandomLine.ordinal());
				table.touch(GeometryProperty.PointA.ordinal());
				table.touch(GeometryProperty.DescriptiveCondition.ordinal());
				break;
			}
			// CircleAndPoint targets the circle equation and the relation text. Point B is
			// relabelled P, and the distance cell gets the |SP| token.
			case CircleAndPoint: {
				setCellOptional(GeometryProperty.Root0.ordinal(), true);
				setCellOptional(GeometryProperty.Root1.ordinal(), true);
				setCellOptional(GeometryProperty.Root2.ordinal(), true);
				setCellOptional(GeometryProperty.PointX.ordinal(), true);
				setCellOptional(GeometryProperty.PointY.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralA.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralB.ordinal(), true);
				setCellOptional(GeometryProperty.CoefficientGeneralC.ordinal(), true);
				setCellOptional(GeometryProperty.PointA.ordinal(), true);
				setCellOptional(GeometryProperty.PointC.ordinal(), true);
				setCellOptional(GeometryProperty.Area.ordinal(), true);
				setCellOptional(GeometryProperty.Perimeter.ordinal(), true);
				setCellOptional(GeometryProperty.Diameter.ordinal(), true);
				setCellOptional(GeometryProperty.StandardFormEquation.ordinal(), false);
				setMarked(GeometryProperty.StandardFormEquation.ordinal(), true);
				setCellOptional(GeometryProperty.DescriptiveCondition.ordinal(), false);
				setMarked(GeometryProperty.DescriptiveCondition.ordinal(), true);

				names.put(GeometryProperty.PointB.ordinal(), Messages.translate("Punkt") + " P");
				table.putTokensWithTransparency(GeometryProperty.PointB.ordinal(), new String[] { "P" }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointBX.ordinal(), new String[] { Messages.translate("x"), ExprTags.subStart, "P", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointBY.ordinal(), new String[] { Messages.translate("y"), ExprTags.subStart, "P", ExprTags.subEnd }, ColorPalette.getLightGreen());
				names.put(GeometryProperty.PointBX.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna x punktu") + " P");
				names.put(GeometryProperty.PointBY.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna y punktu") + " P");
				setCellOptional(GeometryProperty.PointBX.ordinal(), true);
				setCellOptional(GeometryProperty.PointBY.ordinal(), true);
				table.putTokensWithTransparency(GeometryProperty.DistanceBetweenTwoCenters.ordinal(), new String[] { Messages.translate("|SP|") }, ColorPalette.getLightGreen());
				names.put(GeometryProperty.DistanceBetweenTwoCenters.ordinal(), Messages.translate("Odleg\u0142o\u015b\u0107 mi\u0119dzy \u015brodkiem okr\u0119gu a punktem"));

				setCellOptional(GeometryProperty.DistanceBetweenTwoCenters.ordinal(), true);


				table.touch(GeometryProperty.StandardFormEquation.ordinal());
				table.touch(GeometryProperty.RandomLine.ordinal());
				table.touch(GeometryProperty.PointB.ordinal());
				table.touch(GeometryProperty.DescriptiveCondition.ordinal());
				break;
			}
			// Every ConstructionType constant has its own case above, so this branch is reached
			// only by a constant without one.
			default:
				break;
		}
	}
}
