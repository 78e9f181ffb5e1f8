package geometry;

import java.util.LinkedHashMap;
import app.formula.ArgumentTable;
import app.formula.PropertyFlag;
import app.formula.ValueType;
import app.math.units.HintSource;
import i18n.Messages;
import math.ExprTags;
import math.MathNode;

public class CircleConstruction extends ConstructionBase {
	private MathNode coefficientZ;
	private MathNode coefficientA2;
	private MathNode circle;
	private final ConstructionType constructionType;
	private final CircleProblem formulaFactory;
	private final HintSource document;
	private TermTriple objects;
	private Equation constraintY;
	private Equation circleEquation;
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
	 * Builds the property table for one kind of circle problem. The names map and table passed in
	 * are changed in place, so the caller sees the per-type labels and tokens written below.
	 */
	public CircleConstruction(ConstructionType constructionType, HintSource document, ArgumentTable table, LinkedHashMap<Integer, String> names) {
		this.constructionType = constructionType;
		this.table = table;
		this.names = names;
		// The factory gets the same table and names objects. The per-type edits to names further
		// down are made after it is constructed.
		formulaFactory = new CircleProblem(table, names);
		this.document = document;

		// The four document cells are copied into the table slots for Perimeter, Area, Diameter
		// and Radius before any per-type setup, so these slots already hold the document's values
		// when the switch below marks or touches them.
		document.getCellTable().copyToIndex(document.getLevel(), this.table.getSlot(GeometryProperty.Perimeter.ordinal()));
		document.getCellTable().copyToIndex(document.getCount(), this.table.getSlot(GeometryProperty.Area.ordinal()));
		document.getCellTable().copyToIndex(document.getSize(), this.table.getSlot(GeometryProperty.Diameter.ordinal()));
		document.getCellTable().copyToIndex(document.getIndex(), this.table.getSlot(GeometryProperty.Radius.ordinal()));
		// Every Equation field is allocated here, so none of them is null once the constructor
		// returns, whatever the construction type.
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
		// Point cells take two-dimensional points, equation and line cells take functions, VectorU
		// takes a vector, and DescriptiveCondition takes text. These types are set for every
		// construction type, including ones that never use the cell.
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
		// Baseline: each cell listed here starts out optional. The switch below then marks as
		// required only what one construction type needs. A later setCellOptional call on the same
		// slot overrides an earlier one, so this block must stay before the switch.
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

		// Each case makes unused inputs optional, marks the target cell required and marked, and
		// may relabel shared slots. Order inside a case matters: where one slot gets several
		// setCellOptional calls, the last one wins.
		switch (constructionType) {
			// Standard: the general-form equation is the required, top-priority output, and the
			// midpoint taken from the coefficients is the other required cell. Both were made
			// optional in the baseline and are turned back to required here.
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
				// HasHighestPriority is set only on the single main result of the case. Of the
				// cases shown, only Standard, General and Tangent set it.
				setCellFormat(GeometryProperty.GeneralFormEquation.ordinal(), PropertyFlag.HasHighestPriority);
				setCellOptional(GeometryProperty.MidpointFromCoefficients.ordinal(), false);

				break;
			}
			// General: the standard-form equation is the required result. Midpoint, radius, area,
			// perimeter and diameter are both marked and touched, so they are treated as outputs
			// derived from it.
			case General: {
				// RandomLine gets a cell flag only in this case. It stays optional from the
				// baseline.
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
				// These touch calls use the constructor parameter, which is the same object as
				// this.table.
				table.touch(GeometryProperty.Midpoint.ordinal());
				table.touch(GeometryProperty.Radius.ordinal());
				table.touch(GeometryProperty.Diameter.ordinal());
				table.touch(GeometryProperty.Area.ordinal());
				table.touch(GeometryProperty.Perimeter.ordinal());


				break;
			}
			// Tangent: the tangent line is the required, top-priority result. PointA is kept
			// required and relabelled as the point the tangent passes through. Area, perimeter,
			// diameter and midpoint become optional here.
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
				// This overwrites any existing label for PointA in the caller's names map.
				names.put(GeometryProperty.PointA.ordinal(), Messages.translate("Punkt przej\u015bcia stycznej"));
				break;
			}
			// ThreePoints: PointA, PointB and PointC are not made optional here, so all three
			// remain inputs. The standard form is the required result, and the five size and
			// centre cells are marked and touched as outputs.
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
			// TwoPoints: only PointA stays a required point, and it is relabelled. Radius,
			// diameter, area and perimeter are touched, but the midpoint is not, unlike
			// ThreePoints.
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
				// Midpoint is deliberately left out of the touched set in this case.
				table.touch(GeometryProperty.Radius.ordinal());
				table.touch(GeometryProperty.Diameter.ordinal());
				table.touch(GeometryProperty.Area.ordinal());
				table.touch(GeometryProperty.Perimeter.ordinal());
				names.put(GeometryProperty.PointA.ordinal(), Messages.translate("Punkt na okr\u0119gu"));
				break;
			}
			// MiddlePointAndRadius: all three named points become optional, so the centre and
			// radius cells act as inputs. Only diameter, area and perimeter are touched, and none
			// of them is marked here.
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
			// RadiusAndTwoPoints: PointA and PointB stay required and both get the same label.
			// Only PointC becomes optional. The midpoint is marked and touched as a result.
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
			// ReflectAboutLine: both the original and the reflected standard-form equations are
			// required and marked, and the bisector line is required. PointB is relabelled as the
			// transformed centre, shown as S' in light green.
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
				// BisectorLine was optional in the baseline. This turns it back to required for
				// this case only.
				setCellOptional(GeometryProperty.BisectorLine.ordinal(), false);

				names.put(GeometryProperty.PointB.ordinal(), Messages.translate("\u015arodek okr\u0119gu przekszta\u0142conego"));
				names.put(GeometryProperty.PointBX.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna x punktu") + " S'");
				names.put(GeometryProperty.PointBY.ordinal(), Messages.translate("Wsp\u00f3\u0142rz\u0119dna y punktu") + " S'");
				table.putTokensWithTransparency(GeometryProperty.PointBX.ordinal(), new String[] { Messages.translate("x"), ExprTags.subStart, "S'", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointBY.ordinal(), new String[] { Messages.translate("y"), ExprTags.subStart, "S'", ExprTags.subEnd }, ColorPalette.getLightGreen());
				table.putTokensWithTransparency(GeometryProperty.PointB.ordinal(), new String[] { Messages.translate("S'") }, ColorPalette.getLightGreen());

				// The coordinate cells of S' are made optional after their tokens are set, so S'
				// can be given as a whole point without its separate coordinates.
				setCellOptional(GeometryProperty.PointBX.ordinal(), true);
				setCellOptional(GeometryProperty.PointBY.ordinal(), true);

				// RandomLine is relabelled as the line through S and S', with the token l
				// subscript SS'.
				table.putTokensWithTransparency(GeometryProperty.RandomLine.ordinal(), new String[] { Messages.translate("l"), ExprTags.subStart, "SS'", ExprTags.subEnd }, ColorPalette.getLightGreen());
				names.put(GeometryProperty.RandomLine.ordinal(), Messages.translate("R\u00f3wnanie prostej") + " SS'");
				names.put(GeometryProperty.RandomLineCoefficientA.ordinal(), Messages.translate("Wsp\u00f3\u0142czynnik kierunkowy prostej") + " SS'");

				// The line SS' is only set up for display. It is left optional, so the case never
				// needs it as input.
				setCellOptional(GeometryProperty.RandomLine.ordinal(), true);
				break;
			}
			// ReflectAboutPoint: this uses the same S' relabelling as ReflectAboutLine, but PointA
			// is kept required and renamed as the centre of symmetry, together with its coordinate
			// labels. No line cell is made required.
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
			// TranslationByVector: VectorU is required in this case only. The result is the
			// reflected standard-form slot, reused for the translated circle, with PointB
			// relabelled as S'.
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
			// TwoCircles: the reflected standard-form slot is reused for the second circle's
			// equation, labelled with "II" and the token l. PointB becomes the second centre, with
			// the token S subscript 2. The second radius and the descriptive condition are
			// required.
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
				// PointA is reused for the tangency or intersection point P. It is marked as a
				// result, and its coordinates are left optional.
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

				// Touches every cell that takes part in the two-circle relation: both equations,
				// the second centre and radius, the point P and the condition text.
				table.touch(GeometryProperty.StandardFormEquation.ordinal());
				table.touch(GeometryProperty.RadiusOfSecondCircle.ordinal());
				table.touch(GeometryProperty.PointB.ordinal());
				table.touch(GeometryProperty.ReflectedStandardFormEquation.ordinal());
				table.touch(GeometryProperty.PointA.ordinal());
				table.touch(GeometryProperty.DescriptiveCondition.ordinal());
				break;
			}
			// CircleAndLine: RandomLine is the required line. PointA holds the tangency or
			// intersection point P. The DistanceBetweenTwoCenters slot is reused for the distance
			// from the centre to the line, with the token d subscript S,l.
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

				// The distance is displayed but stays optional, so the problem can be posed
				// without it.
				setCellOptional(GeometryProperty.DistanceBetweenTwoCenters.ordinal(), true);


				table.touch(GeometryProperty.StandardFormEquation.ordinal());
				table.touch(GeometryProperty.RandomLine.ordinal());
				table.touch(GeometryProperty.PointA.ordinal());
				table.touch(GeometryProperty.DescriptiveCondition.ordinal());
				break;
			}
			// CircleAndPoint: PointB is relabelled as the point P, with coordinate tokens
			// subscript P. The DistanceBetweenTwoCenters slot is reused for |SP|, and the
			// descriptive condition is the required, marked result.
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
				// RandomLine is touched here even though this case never makes it required. It
				// remains optional from the baseline.
				table.touch(GeometryProperty.RandomLine.ordinal());
				table.touch(GeometryProperty.PointB.ordinal());
				table.touch(GeometryProperty.DescriptiveCondition.ordinal());
				break;
			}
			// Any other type keeps only the baseline above, with no required result cell.
			default:
				break;
		}
	}

	/**
	 * Each construction type carries a distinct integer, in steps of 1000 from 1000 to 13000. The
	 * switch in the constructor selects on the enum constant itself, not on this number.
	 */
	public enum ConstructionType {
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

		ConstructionType(int value) {
			this.value = value;
		}
	}
}
