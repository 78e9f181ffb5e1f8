package geometry;

import app.formula.Relation;
import hints.HintSources;
import java.util.ArrayList;
import math.CompositeExpression;
import math.Fraction;
import math.FractionExpression;
import math.MathNode;
import math.Symbol;
import i18n.Messages;

public class CircleConstruction extends ConstructionBase {

	public static enum ConstructionType {
		Standard(1000), General(2000), ThreePoints(3000), Tangent(4000), TwoPoints(5000), MiddlePointAndRadius(6000), RadiusAndTwoPoints(7000), TranslationByVector(8000), ReflectAboutLine(9000), ReflectAboutPoint(10000), TwoCircles(11000), CircleAndLine(12000), CircleAndPoint(13000);

		private final int value;

		private ConstructionType(int value) {
			this.value = value;
		}
	}

	private MathNode	coefficientA, coefficientB, P1X, P1Y, P2X, P2Y, coefficientG, coefficientH, coefficientI, coefficientJ;
	private MathNode	midX, midY, vX, vY;
	private MathNode	A2, B2, C2;
	private MathNode	r, s, diameter, area, perimeter;
	private MathNode	dR, dRR;
	private PointSet	firstPointSet, secondPointSet;
	private MathNode	A3, B3;
	private MathNode	middle, middleY;
	private MathNode	areaResult, diameterResult;
	private MathNode	ccircle;
	private MathNode	fRec;

	private final ConstructionType		type;
	private final CircleFigure			formulas;
	private final HintSources			sources;
	private DependencyMap				sysSymbols;

	private Equation					constraintY;
	private Equation					circle2;
	private Equation					constraint1, constraint2, constraint3, constraint4, circle1, constraint5, constraint6, constraint7, line2;

	public CircleConstruction(ConstructionType type, HintSources sources) {
		this(type, sources, CircleFigure.buildDefinitions());
	}

	/**
	 * Only Standard, General and Tangent have titles; every other type yields an empty string.
	 */
	static public String getTitle(ConstructionType type) {
		String title = "";

		switch (type) {
			case Standard:
				title = Messages.translate("Postać kanoniczna I");
				// The last two characters of the translation are cut off, so it must be at least
				// two characters long or substring throws.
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
	 * bare equation, for example x^2 + y^2 + Ax + By + C = 0.
	 */
	private String[] formatConstraint(MathNode A, MathNode B, MathNode r) {
		return formatTable(A, B, r, null, null);
	}

	private String[] formatTable(MathNode A, MathNode B, MathNode r, MathNode P1Y, MathNode P2Y) {
		String[] formula = null;

		Equation eq = buildConstraint(A, B, r, P1Y, P2Y);
		formula = formulas.formatEquation(eq.getLhs().toStrings(), eq.getRhs().toStrings());

		return formula;
	}

	/**
	 * Returns null for every type other than Standard, General and Tangent; callers must handle
	 * that.
	 */
	private String[] formatForType(ConstructionType type) {
		if (type == ConstructionType.Standard) {
			return formatPointConstraint(A3, B3, r);
		}
		if (type == ConstructionType.General) {
			return formatConstraint(A2, B2, C2);
		}
		if (type == ConstructionType.Tangent) {
			return formatTangentTable(A3, B3, r, P1X, P1Y);
		}
		return null;
	}

	/**
	 * Returns true only when this call added steps for the property; false if it was already found
	 * or its inputs are not all known yet. found holds CircleProperty ordinals, so callers can
	 * retry each property until nothing more is derived.
	 */
	private boolean tryApplyRule(CircleProperty index, ArrayList found) {
		// A property already found is never derived twice, even if another rule could produce it.
		if (found.contains(index.ordinal())) {
			return false;
		}

		// the cases are CircleProperty ordinals
		switch (index.ordinal()) {
			case 11:
				// A point reflection needs both coordinates of the midpoint and of point B; a
				// missing coordinate leaves the rule waiting.
				if (type == ConstructionType.ReflectAboutPoint && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal()) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal())) {
					addTwoPointSteps(index.ordinal(), CircleProperty.Midpoint.ordinal(), CircleProperty.PointB.ordinal());
					return true;
				}
				if (type == ConstructionType.ReflectAboutLine && found.contains(CircleProperty.RandomLine.ordinal()) && found.contains(CircleProperty.BisectorLine.ordinal())) {
					addTwoLineSteps(index.ordinal(), CircleProperty.RandomLine.ordinal(), CircleProperty.BisectorLine.ordinal());
					return true;
				}
				if (type == ConstructionType.TwoCircles && found.contains(CircleProperty.Radius.ordinal()) && found.contains(CircleProperty.RadiusOfSecondCircle.ordinal()) && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal()) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal())) {
					solveCircleSystem(index, CircleProperty.Midpoint, CircleProperty.Radius, CircleProperty.PointB, CircleProperty.RadiusOfSecondCircle);
					return true;
				}
				if (type == ConstructionType.CircleAndLine && found.contains(CircleProperty.Radius.ordinal()) && found.contains(CircleProperty.RandomLine.ordinal()) && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal())) {
					solveCircleAndLine(index, CircleProperty.Midpoint, CircleProperty.Radius, CircleProperty.RandomLine);
					return true;
				}
				break;
			case 14:
				if ((type == ConstructionType.ReflectAboutPoint || type == ConstructionType.ReflectAboutLine) && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal()) && found.contains(CircleProperty.PointAX.ordinal()) && found.contains(CircleProperty.PointAY.ordinal())) {
					addWeightedSumSteps(index.ordinal(), CircleProperty.PointA.ordinal(), CircleProperty.Midpoint.ordinal());
					return true;
				} else if ((type == ConstructionType.TranslationByVector) && found.contains(CircleProperty.VectorUX.ordinal()) && found.contains(CircleProperty.VectorUY.ordinal()) && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal())) {
					addLineShiftSteps(index.ordinal(), CircleProperty.Midpoint.ordinal(), CircleProperty.PointB.ordinal(), CircleProperty.VectorU.ordinal());
					return true;
				} else if (type == ConstructionType.ReflectAboutLine && found.contains(CircleProperty.BisectorLine.ordinal()) && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal()) && getCellDesc(CircleProperty.BisectorLine.ordinal()).hasBothSides() && ConstrUtils.matchesPoint(getCellDesc(CircleProperty.BisectorLine.ordinal()), midX, midY)) {
					addReflectionSteps(index.ordinal(), CircleProperty.BisectorLine.ordinal(), CircleProperty.Midpoint.ordinal());
					return true;
				}
				break;
			case 18:
				if ((type == ConstructionType.ReflectAboutPoint || type == ConstructionType.ReflectAboutLine) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal()) && found.contains(CircleProperty.PointAX.ordinal()) && found.contains(CircleProperty.PointAY.ordinal())) {
					addWeightedSumSteps(index.ordinal(), CircleProperty.PointA.ordinal(), CircleProperty.PointB.ordinal());
					// The weighted-sum result is also copied into CoefficientA and CoefficientB,
					// so rules that need those coefficients can fire on a later pass.
					setCell(CircleProperty.CoefficientA.ordinal(), getFirstLineValue(index.ordinal()));
					setCell(CircleProperty.CoefficientB.ordinal(), getSecondLineValue(index.ordinal()));
					return true;
				} else if ((type == ConstructionType.TranslationByVector) && found.contains(CircleProperty.VectorUX.ordinal()) && found.contains(CircleProperty.VectorUY.ordinal()) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal())) {
					addLineShiftSteps(index.ordinal(), CircleProperty.Midpoint.ordinal(), CircleProperty.PointB.ordinal(), CircleProperty.VectorU.ordinal());
					return true;
				} else if (type == ConstructionType.ReflectAboutLine && found.contains(CircleProperty.BisectorLine.ordinal()) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal()) && getCellDesc(CircleProperty.BisectorLine.ordinal()).hasBothSides() && ConstrUtils.matchesPoint(getCellDesc(CircleProperty.BisectorLine.ordinal()), coefficientG, coefficientH)) {
					addReflectionSteps(index.ordinal(), CircleProperty.BisectorLine.ordinal(), CircleProperty.PointB.ordinal());
					return true;
				}
				break;
			case 36:
				if (found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal()) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal())) {
					addVectorDifferenceSteps(index.ordinal(), CircleProperty.Midpoint.ordinal(), CircleProperty.PointB.ordinal());
					return true;
				}
				break;
			case 9:
				// Standard-form coefficients are preferred over general-form ones when both sets
				// are known.
				if (found.contains(CircleProperty.CoefficientA.ordinal()) && found.contains(CircleProperty.CoefficientB.ordinal()) && found.contains(CircleProperty.Radius.ordinal()) && found.contains(CircleProperty.PointY.ordinal())) {
					solveLinearForPoint(index);
					return true;
				} else if (found.contains(CircleProperty.CoefficientGeneralA.ordinal()) && found.contains(CircleProperty.CoefficientGeneralB.ordinal()) && found.contains(CircleProperty.CoefficientGeneralC.ordinal()) && found.contains(CircleProperty.PointY.ordinal())) {
					solveQuadraticForPoint(index);
					return true;
				}
				break;
			case 10:
				if (found.contains(CircleProperty.CoefficientA.ordinal()) && found.contains(CircleProperty.CoefficientB.ordinal()) && found.contains(CircleProperty.Radius.ordinal()) && found.contains(CircleProperty.PointX.ordinal())) {
					solveLinearForPoint(index);
					return true;
				} else if (found.contains(CircleProperty.CoefficientGeneralA.ordinal()) && found.contains(CircleProperty.CoefficientGeneralB.ordinal()) && found.contains(CircleProperty.CoefficientGeneralC.ordinal()) && found.contains(CircleProperty.PointX.ordinal())) {
					solveQuadraticForPoint(index);
					return true;
				}
				break;
			case 3:
				if (found.contains(CircleProperty.Radius.ordinal())) {
					computeCircleMeasures();
					return true;
				}
				break;
			case 2:
				if (found.contains(CircleProperty.PointAX.ordinal()) && found.contains(CircleProperty.PointAY.ordinal()) && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal())) {
					// The distance from the midpoint to point A gives the radius, and the
					// diameter, perimeter and area are computed at once from it.
					addDistanceSteps(index.ordinal(), CircleProperty.Midpoint.ordinal(), CircleProperty.PointA.ordinal());
					computeCircleMeasures();
					return true;
				} else if (found.contains(CircleProperty.Diameter.ordinal())) {
					updateMeasures(CircleProperty.Diameter);
					return true;
				} else if (found.contains(CircleProperty.Perimeter.ordinal())) {
					updateMeasures(CircleProperty.Perimeter);
					return true;
				} else if (found.contains(CircleProperty.Area.ordinal())) {
					updateMeasures(CircleProperty.Area);
					return true;
				}
				break;
			case 39:
				if (type == ConstructionType.TwoCircles && found.contains(CircleProperty.Radius.ordinal()) && found.contains(CircleProperty.RadiusOfSecondCircle.ordinal()) && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal()) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal())) {
					solveTwoCircles(index, CircleProperty.Midpoint, CircleProperty.Radius, CircleProperty.PointB, CircleProperty.RadiusOfSecondCircle);
					return true;
				} else if (type == ConstructionType.CircleAndLine && found.contains(CircleProperty.Radius.ordinal()) && found.contains(CircleProperty.RandomLine.ordinal()) && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal())) {
					constructLineCircleRelation(index, CircleProperty.Midpoint, CircleProperty.Radius, CircleProperty.RandomLine);
					return true;
				} else if (type == ConstructionType.CircleAndPoint && found.contains(CircleProperty.Radius.ordinal()) && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal()) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal())) {
					constructPointCircleRelation(index, CircleProperty.Midpoint, CircleProperty.Radius, CircleProperty.PointB);
					return true;
				}
				break;
			case 27:
				if (found.contains(CircleProperty.CoefficientA.ordinal()) && found.contains(CircleProperty.CoefficientB.ordinal()) && found.contains(CircleProperty.Radius.ordinal())) {
					solveGeneralForm();
					return true;
				}
				break;
			case 28:
				if (found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal()) && found.contains(CircleProperty.Radius.ordinal())) {
					buildCircleStep(index, CircleProperty.Midpoint, CircleProperty.Radius);
					return true;
				} else if (found.contains(CircleProperty.PointAX.ordinal()) && found.contains(CircleProperty.PointAY.ordinal()) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal()) && found.contains(CircleProperty.PointCX.ordinal()) && found.contains(CircleProperty.PointCY.ordinal())) {
					solveThreePoints(index, CircleProperty.PointA, CircleProperty.PointB, CircleProperty.PointC);
					return true;
				} else if (type != ConstructionType.ReflectAboutPoint && type != ConstructionType.ReflectAboutLine && found.contains(CircleProperty.PointAX.ordinal()) && found.contains(CircleProperty.PointAY.ordinal()) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal()) && found.contains(CircleProperty.Radius.ordinal())) {
					solveTwoPointsAndRadius(index, CircleProperty.PointA, CircleProperty.PointB);
					return true;
				} else if (found.contains(CircleProperty.CoefficientGeneralA.ordinal()) && found.contains(CircleProperty.CoefficientGeneralB.ordinal()) && found.contains(CircleProperty.CoefficientGeneralC.ordinal())) {
					buildStandardFormStep();
					return true;
				}
				break;
			case 29:
				// For transformations the image circle reuses the original radius; only the
				// two-circle case has its own second radius.
				if ((type == ConstructionType.ReflectAboutPoint || type == ConstructionType.ReflectAboutLine || type == ConstructionType.TranslationByVector) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal()) && found.contains(CircleProperty.Radius.ordinal())) {
					buildCircleStep(index, CircleProperty.PointB, CircleProperty.Radius);
					return true;
				} else if (type == ConstructionType.TwoCircles && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal()) && found.contains(CircleProperty.RadiusOfSecondCircle.ordinal())) {
					buildCircleStep(index, CircleProperty.PointB, CircleProperty.RadiusOfSecondCircle);
					return true;
				}
				break;
			case 30:
				if (found.contains(CircleProperty.CoefficientA.ordinal()) && found.contains(CircleProperty.CoefficientB.ordinal()) && found.contains(CircleProperty.Radius.ordinal()) && found.contains(CircleProperty.PointAX.ordinal()) && found.contains(CircleProperty.PointAY.ordinal())) {
					constructCircleAndPoint(index, CircleProperty.StandardFormEquation, CircleProperty.PointA);
					// This step is solved right after it is built, unlike the other rules, which
					// only add steps.
					solveSteps();
					return true;
				}
				break;
			case 32:
				if (type == ConstructionType.ReflectAboutLine && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal()) && found.contains(CircleProperty.BisectorLine.ordinal())) {
					addPerpendicularLineSteps(index.ordinal(), CircleProperty.BisectorLine.ordinal(), CircleProperty.Midpoint.ordinal());
					return true;
				} else if (type == ConstructionType.ReflectAboutLine && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal()) && found.contains(CircleProperty.BisectorLine.ordinal())) {
					addPerpendicularLineSteps(index.ordinal(), CircleProperty.BisectorLine.ordinal(), CircleProperty.PointB.ordinal());
					return true;
				}
				break;
			case 34:
				if (type == ConstructionType.ReflectAboutLine && found.contains(CircleProperty.MidpointX.ordinal()) && found.contains(CircleProperty.MidpointY.ordinal()) && found.contains(CircleProperty.PointBX.ordinal()) && found.contains(CircleProperty.PointBY.ordinal())) {
					addPerpendicularBisectorSteps(index.ordinal(), CircleProperty.Midpoint.ordinal(), CircleProperty.PointB.ordinal(), CircleProperty.PointA.ordinal());
					return true;
				}
				break;
			// Any property without a rule here is never derived by this method.
			default:
				return false;
		}

		return false;
	}

	// Builds the general-form circle equation, with missing parts taken from the cells and the axis labels
	private Equation buildConstraint(MathNode A, MathNode B, MathNode r, MathNode P1Y, MathNode P2Y) {
		MathNode a;
		if (A == null) {
			Symbol symbol = new Symbol("A");
			a = symbol;
			symbol.setValue(cellTable.get(CircleProperty.CoefficientGeneralA.ordinal()));
		} else {
			a = A.clone();
		}
		MathNode b;
		if (B == null) {
			Symbol symbol = new Symbol("B");
			b = symbol;
			symbol.setValue(cellTable.get(CircleProperty.CoefficientGeneralB.ordinal()));
		} else {
			b = B.clone();
		}
		MathNode c;
		if (r == null) {
			Symbol symbol = new Symbol("C");
			c = symbol;
			symbol.setValue(cellTable.get(CircleProperty.CoefficientGeneralC.ordinal()));
		} else {
			c = r.clone();
		}

		// When P1Y is null the first variable is the x-axis symbol and its square is that symbol
		// raised to 2. Otherwise the given node is substituted and squared, which turns the
		// equation into a check for a concrete point.
		MathNode y = (P1Y == null) ? new Symbol(formulas.getXLabel(), formulas.getXNames()) : P1Y.clone();
		MathNode yy = (P1Y == null) ? new Symbol(formulas.getXLabel(), formulas.getXNames(), new Fraction(2L)) : new CompositeExpression(P1Y.clone(), new Fraction(2L));

		// The second variable follows the same rule with the y-axis label and P2Y.
		MathNode z = (P2Y == null) ? new Symbol(formulas.getYLabel(), formulas.getYNames()) : P2Y.clone();
		MathNode zz = (P2Y == null) ? new Symbol(formulas.getYLabel(), formulas.getYNames(), new Fraction(2L)) : new CompositeExpression(P2Y.clone(), new Fraction(2L));

		// The terms are added in the order x², y², A·x, B·y, C. For example A = -4, B = 6, C = -3
		// gives x² + y² - 4x + 6y - 3 = 0, a circle with centre (2, -3) and radius 4.
		CompositeExpression sum = new CompositeExpression(yy, CompositeExpression.Operation.Addition);
		sum.add(zz);
		sum.add(CompositeExpression.toTerm(CompositeExpression.multiply(a, y)));
		sum.add(CompositeExpression.toTerm(CompositeExpression.multiply(b, z)));
		sum.add(c.clone());
		// The normalized sum is compared with zero, so the right-hand side is always 0.
		sum.normalize();

		return new Equation(sum, new FractionExpression(0L), Relation.Equal);
	}
}
