package geometry2;

import app.formula.ArgumentTable;
import app.formula.PropertyFlag;
import app.formula.ValueType;

import geometry.ColorPalette;
import geometry.Equation;
import geometry.LineGeometrySolver;
import geometry.TermTriple;
import math.MathNode;
import i18n.Messages;
import java.util.LinkedHashMap;

import static geometry2.GeometryElement.*;
import static math.FormulaSymbols.subEnd;
import static math.FormulaSymbols.subStart;

// Builds the elements of a geometric construction and sets their options, value types and labels
// for the chosen construction mode.
public class GeometryConstruction extends LineGeometrySolver {

	private final ConstructionType mode;
	private final GeometryFormulas formulas;
	private TermTriple figureFinder;
	private Equation lineAB;
	private Equation equationX;
	private Equation bisector;
	private Equation bisectorAB;
	private Equation perpendicularLineAB;
	private Equation parallelLineAB;
	private Equation lineABReflected;
	private Equation lineAC;
	private Equation angleLineA;
	private Equation lineAngleBisector;
	private Equation lineAngleBisector2;
	
	private MathNode midpointX;
	private MathNode midpointY;
	
	/**
	 * The labels in names and cellTable are keyed by GeometryElement ordinals. Reordering or
	 * inserting enum constants moves every label to a different element.
	 */
	public GeometryConstruction(ConstructionType mode, ArgumentTable cellTable, LinkedHashMap names) {

		this.mode = mode;
		this.cellTable = cellTable;
		this.names = names;
		// names is passed here and then written to in the switch below. A label written there goes
		// into the same map object that was handed to GeometryFormulas.
		formulas = new GeometryFormulas(cellTable, names);
		figureFinder = new TermTriple();
		lineAB = new Equation();
		equationX = new Equation();
		bisector = new Equation();
		bisectorAB = new Equation();
		perpendicularLineAB = new Equation();
		parallelLineAB = new Equation();
		lineABReflected = new Equation();
		lineAC = new Equation();
		angleLineA = new Equation();
		lineAngleBisector = new Equation();
		lineAngleBisector2 = new Equation();
		
		// Only the composite elements get a value type; their x/y and coefficient parts keep the
		// default.
		setValueType(PointA.ordinal(), ValueType.TwoDimensionalPoint);
		setValueType(PointB.ordinal(), ValueType.TwoDimensionalPoint);
		setValueType(PointC.ordinal(), ValueType.TwoDimensionalPoint);
		setValueType(PointZ.ordinal(), ValueType.TwoDimensionalPoint);
		setValueType(Midpoint.ordinal(), ValueType.TwoDimensionalPoint);
		
		setValueType(VectorU.ordinal(), ValueType.Vector);
		
		setValueType(LineAB.ordinal(), ValueType.Function);
		setValueType(PerpendicularLineAB.ordinal(), ValueType.Function);
		setValueType(ParallelLineAB.ordinal(), ValueType.Function);
		setValueType(BisectorAB.ordinal(), ValueType.Function);
		setValueType(LineABReflected.ordinal(), ValueType.Function);
		setValueType(LineAC.ordinal(), ValueType.Function);
		setValueType(LineAngleBisector.ordinal(), ValueType.Function);
		
		setValueType(DescriptiveCondition.ordinal(), ValueType.Text);
		
		// Points may hold an undefined value, for example an image point that cannot be computed.
		setPropertyFlag(PointA.ordinal(), PropertyFlag.AllowsUndefinedValue);
		setPropertyFlag(PointB.ordinal(), PropertyFlag.AllowsUndefinedValue);
		setPropertyFlag(PointC.ordinal(), PropertyFlag.AllowsUndefinedValue);
		setPropertyFlag(PointZ.ordinal(), PropertyFlag.AllowsUndefinedValue);
		setPropertyFlag(Midpoint.ordinal(), PropertyFlag.AllowsUndefinedValue);
		
		// These elements are optional in every mode; a case below may make one required again by
		// passing false.
		setOptionalFlag(PointAX.ordinal(), true);
		setOptionalFlag(PointAY.ordinal(), true);
		setOptionalFlag(PointBX.ordinal(), true);
		setOptionalFlag(PointBY.ordinal(), true);
		setOptionalFlag(PointC.ordinal(), true);
		setOptionalFlag(PointCX.ordinal(), true);
		setOptionalFlag(PointCY.ordinal(), true);
		setOptionalFlag(MidpointX.ordinal(), true);
		setOptionalFlag(MidpointY.ordinal(), true);
		setOptionalFlag(PointAXReflected.ordinal(), true);
		setOptionalFlag(PointAYReflected.ordinal(), true);
		setOptionalFlag(PointZX.ordinal(), true);
		setOptionalFlag(PointZY.ordinal(), true);
		setOptionalFlag(VectorUX.ordinal(), true);
		setOptionalFlag(VectorUY.ordinal(), true);
		setOptionalFlag(VectorV.ordinal(), true);
		setOptionalFlag(VectorVX.ordinal(), true);
		setOptionalFlag(VectorVY.ordinal(), true);
		setOptionalFlag(LineABCoefficientA.ordinal(), true);
		setOptionalFlag(LineABGeneralCoefficientA.ordinal(), true);
		setOptionalFlag(LineABGeneralCoefficientB.ordinal(), true);
		setOptionalFlag(LineABGeneralCoefficientC.ordinal(), true);
		setOptionalFlag(BisectorABCoefficientA.ordinal(), true);
		setOptionalFlag(ParallelLLineABCoefficientA.ordinal(), true);
		setOptionalFlag(PerpendicularLineABCoefficientA.ordinal(), true);
		setOptionalFlag(SegmentAB.ordinal(), true);
		setOptionalFlag(LengthAS.ordinal(), true);
		setOptionalFlag(SegmentAS.ordinal(), true);
		setOptionalFlag(LengthBS.ordinal(), true);
		setOptionalFlag(SegmentBS.ordinal(), true);
		setOptionalFlag(LengthAC.ordinal(), true);
		setOptionalFlag(SegmentAC.ordinal(), true);
		setOptionalFlag(LineABReflectedCoefficientA.ordinal(), true);
		// LineAC is optional by default. It is required only in the two-line modes (TwoLines,
		// AngleBisectorOfTwoLines, TwoLinesDistance, LineLineLocation), which reset it to false.
		setOptionalFlag(LineAC.ordinal(), true);
		setOptionalFlag(LineACCoefficientA.ordinal(), true);
		setOptionalFlag(LineACGeneralCoefficientA.ordinal(), true);
		setOptionalFlag(LineACGeneralCoefficientB.ordinal(), true);
		setOptionalFlag(LineACGeneralCoefficientC.ordinal(), true);
		// AngleBetweenLines, LineAngleBisector, DistanceBetweenLines and DescriptiveCondition
		// start optional. Each one is made required only in the mode whose result it is.
		setOptionalFlag(AngleBetweenLines.ordinal(), true);
		setOptionalFlag(LineAngleBisector.ordinal(), true);
		setOptionalFlag(LineAngleBisectorCoefficientA.ordinal(), true);
		setOptionalFlag(DistanceBetweenLines.ordinal(), true);
		setOptionalFlag(DescriptiveCondition.ordinal(), true);
		
		// The mode-specific settings must run after the common flags above. A case that calls
		// setOptionalFlag(..., false) is overriding the common true, so that element becomes
		// required in that mode only. Modes with no case keep just the common setup.
		switch(mode) {
			case ReflectPointAboutPoint: {
				
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(LineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				// In point reflection, Midpoint is the centre of symmetry rather than the middle
				// of AB, so it is renamed instead of hidden.
				names.put(Midpoint.ordinal(), Messages.translate("Punkt środkowy do symetrii"));
				names.put(MidpointX.ordinal(), Messages.translate("Współrzędna x środka symetrii"));
				names.put(MidpointY.ordinal(), Messages.translate("Współrzędna y środka symetrii"));
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				// In the reflection and translation modes, point B holds the image of A, so its
				// labels and tokens are rewritten as A'.
				names.put(PointB.ordinal(), Messages.translate("Punkt") + " A'");
				names.put(PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
				names.put(PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");
				cellTable.putTokensWithTransparency(PointBX.ordinal(), new String[]{Messages.translate("x"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointBY.ordinal(), new String[]{Messages.translate("y"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointB.ordinal(), new String[]{Messages.translate("A'")}, ColorPalette.getLightGreen());
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(PointBX.ordinal(), true);
				setOptionalFlag(PointBY.ordinal(), true);
				
				break; }
				
			case ReflectPointAboutLine: {
				
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				setOptionalFlag(PointB.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(LineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				// In line reflection, the BisectorAB slot holds the mirror line k'. The AB line
				// becomes AA' through the point and its image.
				names.put(BisectorAB.ordinal(), Messages.translate("Równanie prostej do symetrii") + " (k')");
				cellTable.putTokensWithTransparency(BisectorAB.ordinal(), new String[]{Messages.translate("k'")}, ColorPalette.getLightGreen());
				names.put(BisectorABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej do symetrii"));
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k"), subStart, "AA'", subEnd}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " AA'");
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " AA'");
				names.put(PointB.ordinal(), Messages.translate("Punkt") + " A'");
				names.put(PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
				names.put(PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");
				cellTable.putTokensWithTransparency(PointBX.ordinal(), new String[]{Messages.translate("x"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointBY.ordinal(), new String[]{Messages.translate("y"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointB.ordinal(), new String[]{Messages.translate("A'")}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(SegmentAB.ordinal(), new String[]{Messages.translate("AA'")}, ColorPalette.getLightGreen());
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(PointBX.ordinal(), true);
				setOptionalFlag(PointBY.ordinal(), true);
				setOptionalFlag(SegmentAB.ordinal(), true);
				setOptionalFlag(LineAB.ordinal(), true);
				
				break; }
				
			case TranslatePointByVector: {
				
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(LineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				
				names.put(PointB.ordinal(), Messages.translate("Punkt") + " A'");
				names.put(PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
				names.put(PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");
				cellTable.putTokensWithTransparency(PointBX.ordinal(), new String[]{Messages.translate("x"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointBY.ordinal(), new String[]{Messages.translate("y"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointB.ordinal(), new String[]{Messages.translate("A'")}, ColorPalette.getLightGreen());
				setOptionalFlag(PointBX.ordinal(), true);
				setOptionalFlag(PointBY.ordinal(), true);
				
				break; }
				
			case TranslateLineByVector: {
				
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(PointA.ordinal(), true);
				setOptionalFlag(PointB.ordinal(), true);
				// When a line is translated, reflected about a line or reflected about a point,
				// the reflected line is the result of the mode and gets marked. Points A and B are
				// only optional there, because the input is the line k.
				setMarkedFlag(LineABReflected.ordinal(), true);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				
				break; }
				
			case ReflectLineAboutLine: {

				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(PointA.ordinal(), true);
				setOptionalFlag(PointB.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setMarkedFlag(LineABReflected.ordinal(), true);
				names.put(BisectorAB.ordinal(), Messages.translate("Równanie prostej do symetrii") + " (k')");
				cellTable.putTokensWithTransparency(BisectorAB.ordinal(), new String[]{Messages.translate("k'")}, ColorPalette.getLightGreen());
				names.put(BisectorABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej do symetrii"));
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				names.put(PointB.ordinal(), Messages.translate("Punkt") + " A'");
				names.put(PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
				names.put(PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");
				cellTable.putTokensWithTransparency(PointBX.ordinal(), new String[]{Messages.translate("x"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointBY.ordinal(), new String[]{Messages.translate("y"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointB.ordinal(), new String[]{Messages.translate("A'")}, ColorPalette.getLightGreen());
				setOptionalFlag(PointB.ordinal(), true);
				setOptionalFlag(PointBX.ordinal(), true);
				setOptionalFlag(PointBY.ordinal(), true);
				
				break; }
				
			case ReflectLineAboutPoint: {

				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				names.put(Midpoint.ordinal(), Messages.translate("Punkt środkowy do symetrii"));
				names.put(MidpointX.ordinal(), Messages.translate("Współrzędna x środka symetrii"));
				names.put(MidpointY.ordinal(), Messages.translate("Współrzędna y środka symetrii"));
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(PointA.ordinal(), true);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				names.put(PointB.ordinal(), Messages.translate("Punkt") + " A'");
				names.put(PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
				names.put(PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");
				cellTable.putTokensWithTransparency(PointBX.ordinal(), new String[]{Messages.translate("x"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointBY.ordinal(), new String[]{Messages.translate("y"), subStart, "A'", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointB.ordinal(), new String[]{Messages.translate("A'")}, ColorPalette.getLightGreen());
				setOptionalFlag(PointB.ordinal(), true);
				setOptionalFlag(PointBX.ordinal(), true);
				setOptionalFlag(PointBY.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setMarkedFlag(LineABReflected.ordinal(), true);
				
				break; }
				
			case TwoPoints: {
				
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				// In TwoPoints the distance element is marked rather than made optional, even
				// though PointZ keeps its common setting here.
				setMarkedFlag(DistanceFromPointZToLineAB.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				
				break; }
				
			case Segment: {
				
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				
				break; }
				
			case DistanceFromPointToLine: {
				
				setOptionalFlag(PointA.ordinal(), true);
				setOptionalFlag(PointB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				
				break; }
				
			case TwoLines: {
				
				setOptionalFlag(PointZ.ordinal(), true); 
				setOptionalFlag(PointB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				// TwoLines needs the second line AC and the angle between the lines as required
				// elements. Line AB is relabeled k and its slope a with subscript 1 to tell the
				// slopes apart.
				setOptionalFlag(LineAC.ordinal(), false);
				setOptionalFlag(AngleBetweenLines.ordinal(), false);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				cellTable.putTokensWithTransparency(LineABCoefficientA.ordinal(), new String[]{Messages.translate("a"), subStart, "1", subEnd}, ColorPalette.getOrange());
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				setOptionalFlag(LineABCoefficientA.ordinal(), true);
				// Touches point A and the angle cell after their flags and tokens have been set.
				cellTable.touch(PointA.ordinal());
				cellTable.touch(AngleBetweenLines.ordinal());
				
				break; 
			}
				
			case AngleBisectorOfTwoLines: {
				
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(PointA.ordinal(), true);
				setOptionalFlag(PointB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				// AngleBisectorOfTwoLines reuses the two-line labels. Its result is
				// LineAngleBisector, which is both required and marked.
				setOptionalFlag(LineAC.ordinal(), false);
				setOptionalFlag(LineAngleBisector.ordinal(), false);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				cellTable.putTokensWithTransparency(LineABCoefficientA.ordinal(), new String[]{Messages.translate("a"), subStart, "1", subEnd}, ColorPalette.getOrange());
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				setOptionalFlag(LineABCoefficientA.ordinal(), true);
				setMarkedFlag(LineAngleBisector.ordinal(), true);
				
				break; 
			}
				
			case AngleBisector: {
				
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(LineAB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				// AngleBisector works from three points with A as the vertex, so PointC becomes
				// required. PointZ is relabeled D, including its coordinates and its distance to
				// AB.
				setOptionalFlag(PointC.ordinal(), false);
				setOptionalFlag(LineAngleBisector.ordinal(), false);
				setMarkedFlag(LineAngleBisector.ordinal(), true);
				cellTable.putTokensWithTransparency(PointZ.ordinal(), new String[]{Messages.translate("D")}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointZX.ordinal(), new String[]{Messages.translate("x"), subStart, "D", subEnd}, ColorPalette.getLightGreen());
				cellTable.putTokensWithTransparency(PointZY.ordinal(), new String[]{Messages.translate("y"), subStart, "D", subEnd}, ColorPalette.getLightGreen());
				names.put(PointZ.ordinal(), Messages.translate("Punkt") + " D");
				names.put(PointZX.ordinal(), Messages.translate("Współrzędna x punktu") + " D");
				names.put(PointZY.ordinal(), Messages.translate("Współrzędna y punktu") + " D");
				cellTable.putTokensWithTransparency(DistanceFromPointZToLineAB.ordinal(), new String[]{Messages.translate("d"), subStart, "D,AB", subEnd}, ColorPalette.getLightGreen());
				names.put(DistanceFromPointZToLineAB.ordinal(), String.format(Messages.translate("Odległość punktu %s od prostej %s"), "D", "AB"));				
				names.put(PointA.ordinal(), Messages.translate("Punkt") + " A - " + Messages.translate("wierzchołek kąta"));
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(PointZX.ordinal(), true);
				setOptionalFlag(PointZY.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				
				break; 
			}
				
			case AngleValue: {
				
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(LineAB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				// AngleValue requires C and marks AngleBetweenLines. Its name says the angle is
				// measured between three points, with A as the vertex.
				setOptionalFlag(PointC.ordinal(), false);
				setOptionalFlag(AngleBetweenLines.ordinal(), false);
				setMarkedFlag(AngleBetweenLines.ordinal(), true);
				names.put(PointA.ordinal(), Messages.translate("Punkt") + " A - " + Messages.translate("wierzchołek kąta"));
				names.put(AngleBetweenLines.ordinal(), Messages.translate("Kąt między trzema punktami"));
				names.put(VectorU.ordinal(), Messages.translate("Wektor") + " u");

				break; }
				
			case TwoLinesDistance: {
			
				setOptionalFlag(PointZ.ordinal(), true); 
				setOptionalFlag(PointA.ordinal(), true);
				setOptionalFlag(PointB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				// For the distance between lines, both lines are written in general form. A and B
				// share one label, and the constant terms are told apart as C with subscript 1 and
				// 2, named "C I" and "C II".
				setOptionalFlag(LineAC.ordinal(), false);
				setOptionalFlag(DistanceBetweenLines.ordinal(), false);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				cellTable.putTokensWithTransparency(LineABCoefficientA.ordinal(), new String[]{Messages.translate("a"), subStart, "1", subEnd}, ColorPalette.getOrange());
				names.put(LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " k");
				cellTable.putTokensWithTransparency(LineACGeneralCoefficientA.ordinal(), new String[]{Messages.translate("A")}, ColorPalette.getOrange());
				cellTable.putTokensWithTransparency(LineACGeneralCoefficientB.ordinal(), new String[]{Messages.translate("B")}, ColorPalette.getOrange());
				cellTable.putTokensWithTransparency(LineACGeneralCoefficientC.ordinal(), new String[]{Messages.translate("C"), subStart, "2", subEnd}, ColorPalette.getOrange());
				cellTable.putTokensWithTransparency(LineABGeneralCoefficientC.ordinal(), new String[]{Messages.translate("C"), subStart, "1", subEnd}, ColorPalette.getOrange());
				names.put(LineABGeneralCoefficientA.ordinal(), Messages.translate("Współczynnik") + " A");
				names.put(LineABGeneralCoefficientB.ordinal(), Messages.translate("Współczynnik") + " B");
				names.put(LineABGeneralCoefficientC.ordinal(), Messages.translate("Współczynnik") + " C I");
				names.put(LineACGeneralCoefficientC.ordinal(), Messages.translate("Współczynnik") + " C II");
				setOptionalFlag(LineABCoefficientA.ordinal(), true);
				setOptionalFlag(LineACGeneralCoefficientA.ordinal(), true);
				setOptionalFlag(LineACGeneralCoefficientB.ordinal(), true);
				setOptionalFlag(LineACGeneralCoefficientC.ordinal(), true);
				setOptionalFlag(LineABGeneralCoefficientC.ordinal(), true);
				
				break; }
				
			case LineLineLocation: {
				
				setOptionalFlag(PointZ.ordinal(), true); 
				setOptionalFlag(PointA.ordinal(), true);
				setOptionalFlag(PointB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				setOptionalFlag(LineAC.ordinal(), false);
				// In the location modes the answer is a text element. DescriptiveCondition is made
				// required and marked, and its name carries the question asked.
				setOptionalFlag(DescriptiveCondition.ordinal(), false);
				setMarkedFlag(DescriptiveCondition.ordinal(), true);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				names.put(DescriptiveCondition.ordinal(), Messages.translate("Wzajemne położenie prostych względem siebie"));

				break; }
				
			case PointLineLocation: {
				
				// PointLineLocation keeps PointZ at its common setting while A and B are optional.
				// The point being tested is Z and the line is k.
				setOptionalFlag(PointA.ordinal(), true);
				setOptionalFlag(PointB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				setOptionalFlag(DescriptiveCondition.ordinal(), false);
				setMarkedFlag(DescriptiveCondition.ordinal(), true);
				cellTable.putTokensWithTransparency(LineAB.ordinal(), new String[]{Messages.translate("k")}, ColorPalette.getLightGreen());
				names.put(LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
				names.put(DescriptiveCondition.ordinal(), Messages.translate("Czy punkt leży na prostej?"));

				break; }
				
			case ThreePointsLocation: {
				
				setOptionalFlag(PointZ.ordinal(), true);
				setOptionalFlag(LineAB.ordinal(), true);
				setOptionalFlag(BisectorAB.ordinal(), true);
				setOptionalFlag(LengthAB.ordinal(), true);
				setOptionalFlag(Midpoint.ordinal(), true);
				setOptionalFlag(ParallelLineAB.ordinal(), true);
				setOptionalFlag(PerpendicularLineAB.ordinal(), true);
				setOptionalFlag(PointAReflected.ordinal(), true);
				setOptionalFlag(VectorU.ordinal(), true);
				setOptionalFlag(LineABReflected.ordinal(), true);
				setOptionalFlag(DistanceFromPointZToLineAB.ordinal(), true);
				// ThreePointsLocation needs all of A, B and C to decide whether the points are
				// collinear.
				setOptionalFlag(PointC.ordinal(), false);
				setOptionalFlag(DescriptiveCondition.ordinal(), false);
				setMarkedFlag(DescriptiveCondition.ordinal(), true);
				names.put(DescriptiveCondition.ordinal(), Messages.translate("Czy punkty są współliniowe?"));
				
				break; }
				
		}
		
	}
	
}
