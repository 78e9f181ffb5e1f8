/*
 * Builds display formulas for analytic-geometry quantities: points, vectors, midpoints, segment
 * lengths, line equations, angles and distances. Two static factories key everything by
 * ElementType ordinal: one builds translated descriptions, the other builds ArgumentTable symbols
 * and colours. Instance builders lay out token sequences with an ExpressionFormatter over the
 * shared model and finish with build, which returns a FormatState. Each "WithCoefficients" variant
 * puts its non-null MathNode arguments into a map keyed by the element index they stand for, and
 * passes null when all are null. The index lookups at the bottom turn a point, vector or line into
 * the indices of its parts and return -1 for anything they do not handle.
 */
package geometry2;

import app.formula.ArgumentTable;

import app.formula.FormatState;

import geometry.ColorPalette;

import geometry.EquationFormatter;

import math.ExprTags;

import math.ExpressionFormatter;

import math.MathNode;

import i18n.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;

import static math.FormatSpan.FormatMode.IfNotNaturalOrPI;
import static math.FormatSpan.FormatMode.IfNotSimpleOrRoot;
import static math.FormatSpan.FormatMode.NotDisplay;

public class GeometryFormulas extends EquationFormatter {
	
	/**
	 * Translated variable name used only on the right-hand side of the two-point line equation, in
	 * the factor (x - x1); the left-hand factor writes a literal "y".
	 */
	private final String variableSymbol = Messages.translate("x");


	/**
	 * Stores the argument table and the state cache in fields inherited from EquationFormatter;
	 * every builder below creates its ExpressionFormatter from model, so model must be set before
	 * any build call.
	 */
	public GeometryFormulas(ArgumentTable model, LinkedHashMap<Integer, FormatState> cache) {
		this.model = model;
		this.cache = cache;
	}


	/**
	 * Returns display descriptions keyed by ElementType ordinal, built from translated phrases
	 * with point or segment letters appended; LinkedHashMap keeps the entries in insertion order,
	 * so callers that iterate see points, vectors and reflected point first, then lengths, lines,
	 * angle and distance entries.
	 */
	public static LinkedHashMap<Integer, String> createPointLabels() {
		LinkedHashMap<Integer, String> desc = new LinkedHashMap<>();
		
		// Each point gets three entries, for the point itself and its x and y coordinates, and the
		// same pattern repeats for B, C, Z, the vectors and the midpoint.
		desc.put(ElementType.PointA.ordinal(), Messages.translate("Punkt") + " A");
		desc.put(ElementType.PointAX.ordinal(), Messages.translate("Współrzędna x punktu") + " A");
		desc.put(ElementType.PointAY.ordinal(), Messages.translate("Współrzędna y punktu") + " A");
		desc.put(ElementType.PointB.ordinal(), Messages.translate("Punkt") + " B");
		desc.put(ElementType.PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " B");
		desc.put(ElementType.PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " B");		
		desc.put(ElementType.PointC.ordinal(), Messages.translate("Punkt") + " C");
		desc.put(ElementType.PointCX.ordinal(), Messages.translate("Współrzędna x punktu") + " C");
		desc.put(ElementType.PointCY.ordinal(), Messages.translate("Współrzędna y punktu") + " C");			
		desc.put(ElementType.PointZ.ordinal(), Messages.translate("Punkt") + " Z");
		desc.put(ElementType.PointZX.ordinal(), Messages.translate("Współrzędna x punktu") + " Z");
		desc.put(ElementType.PointZY.ordinal(), Messages.translate("Współrzędna y punktu") + " Z");
		desc.put(ElementType.VectorU.ordinal(), Messages.translate("Wektor przesunięcia"));
		desc.put(ElementType.VectorUX.ordinal(), Messages.translate("Współrzędna x wektora") + " u");
		desc.put(ElementType.VectorUY.ordinal(), Messages.translate("Współrzędna y wektora") + " u");
		desc.put(ElementType.VectorV.ordinal(), Messages.translate("Wektor") + " v");
		desc.put(ElementType.VectorVX.ordinal(), Messages.translate("Współrzędna x wektora") + " v");
		desc.put(ElementType.VectorVY.ordinal(), Messages.translate("Współrzędna y wektora") + " v");
		desc.put(ElementType.PointAReflected.ordinal(), Messages.translate("Punkt") + " A'");
		desc.put(ElementType.PointAXReflected.ordinal(), Messages.translate("Współrzędna x punktu") + " A'");
		desc.put(ElementType.PointAYReflected.ordinal(), Messages.translate("Współrzędna y punktu") + " A'");	
		desc.put(ElementType.Midpoint.ordinal(), Messages.translate("Środek odcinka"));	
		desc.put(ElementType.MidpointX.ordinal(), Messages.translate("Współrzędna x środka odcinka"));
		desc.put(ElementType.MidpointY.ordinal(), Messages.translate("Współrzędna y środka odcinka"));

		desc.put(ElementType.LengthAB.ordinal(), Messages.translate("Długość odcinka") + " AB");	
		desc.put(ElementType.LengthAS.ordinal(), Messages.translate("Długość odcinka") + " AS");			
		desc.put(ElementType.LengthBS.ordinal(), Messages.translate("Długość odcinka") + " BS");	
		desc.put(ElementType.LengthAC.ordinal(), Messages.translate("Długość odcinka") + " AC");	
		desc.put(ElementType.LineAB.ordinal(), Messages.translate("Równanie prostej") + " AB");					
		desc.put(ElementType.LineABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " AB");	
		desc.put(ElementType.LineABGeneralCoefficientA.ordinal(), Messages.translate("Współczynnik") + " AB I");
		desc.put(ElementType.LineABGeneralCoefficientB.ordinal(), Messages.translate("Współczynnik") + " AB II");
		desc.put(ElementType.LineABGeneralCoefficientC.ordinal(), Messages.translate("Współczynnik") + " AB III");
		desc.put(ElementType.BisectorAB.ordinal(), Messages.translate("Równanie symetralnej odcinka") + " AB");	
		desc.put(ElementType.BisectorABCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy symetralnej odcinka") + " AB");	
		// Phrases with placeholders are translated first and only then filled through
		// String.format, so the translation key keeps its %s markers and the letters AB and Z are
		// inserted afterwards.
		desc.put(ElementType.PerpendicularLineAB.ordinal(), 
				String.format(Messages.translate("Równanie prostej prostopadłej do %s przechodzącej przez punkt %s"), "AB", "Z"));
		desc.put(ElementType.PerpendicularLineABCoefficientA.ordinal(), 
				String.format(Messages.translate("Współczynnik kierunkowy prostej prostopadłej do %s"), "AB"));	
		desc.put(ElementType.ParallelLineAB.ordinal(), 
				String.format(Messages.translate("Równanie prostej równoległej do %s przechodzącej przez punkt %s"), "AB", "Z"));
		desc.put(ElementType.ParallelLLineABCoefficientA.ordinal(), 
				String.format(Messages.translate("Współczynnik kierunkowy prostej równoległej do %s"), "AB"));
		desc.put(ElementType.DistanceFromPointZToLineAB.ordinal(), 
				String.format(Messages.translate("Odległość punktu %s od prostej %s"), "Z", "AB"));		
		desc.put(ElementType.LineABReflected.ordinal(),
				Messages.translate("Równanie prostej przekształconej"));
		desc.put(ElementType.LineABReflectedCoefficientA.ordinal(),
				Messages.translate("Współczynnik kierunkowy prostej przekształconej"));
		desc.put(ElementType.LineAC.ordinal(), Messages.translate("Równanie prostej") + " l");
		desc.put(ElementType.LineACCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " l");
		desc.put(ElementType.LineACGeneralCoefficientA.ordinal(), Messages.translate("Współczynnik") + " AC I");
		desc.put(ElementType.LineACGeneralCoefficientB.ordinal(), Messages.translate("Współczynnik") + " AC II");
		desc.put(ElementType.LineACGeneralCoefficientC.ordinal(), Messages.translate("Współczynnik") + " AC III");
		desc.put(ElementType.AngleBetweenLines.ordinal(), Messages.translate("Kąt między prostymi"));	
		desc.put(ElementType.LineAngleBisector.ordinal(), Messages.translate("Równanie dwusiecznej kąta"));	
		desc.put(ElementType.LineAngleBisectorCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy dwusiecznej kąta"));	
		desc.put(ElementType.DistanceBetweenLines.ordinal(), Messages.translate("Odległość między prostymi"));
		// The last entry labels the element that carries a worded answer rather than a number.
		desc.put(ElementType.DescriptiveCondition.ordinal(), Messages.translate("Wzajemne położenie"));
		
		return desc;
	}
	
	
	/**
	 * Builds the symbol table used when formulas are rendered: each ElementType ordinal maps to a
	 * token array, a single letter or a letter followed by a subscript between ExprTags.subStart
	 * and subEnd, plus a colour; line equations use putLabeledTokens, which also attaches an
	 * example-format hint string.
	 */
	public static ArgumentTable createDescriptors() {
		ArgumentTable table = new ArgumentTable();
		
		table.putTokensWithTransparency(ElementType.PointA.ordinal(), new String[] {
				Messages.translate("A")}, ColorPalette.getLightGreen());
		// Coordinate symbols are composed as base letter plus subscripted point name, so xA
		// renders as x with subscript A; only the base letter goes through translation, the
		// subscript is fixed.
		table.putTokensWithTransparency(ElementType.PointAX.ordinal(), new String[] {
				Messages.translate("x"), ExprTags.subStart, "A", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.PointAY.ordinal(), new String[] {
				Messages.translate("y"), ExprTags.subStart, "A", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.PointB.ordinal(), new String[] {
				Messages.translate("B")}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.PointBX.ordinal(), new String[] {
				Messages.translate("x"), ExprTags.subStart, "B", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.PointBY.ordinal(), new String[] {
				Messages.translate("y"), ExprTags.subStart, "B", ExprTags.subEnd}, ColorPalette.getLightGreen());	
		table.putTokensWithTransparency(ElementType.PointC.ordinal(), new String[] {
				Messages.translate("C")}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.PointCX.ordinal(), new String[] {
				Messages.translate("x"), ExprTags.subStart, "C", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.PointCY.ordinal(), new String[] {
				Messages.translate("y"), ExprTags.subStart, "C", ExprTags.subEnd}, ColorPalette.getLightGreen());				
		table.putTokensWithTransparency(ElementType.PointAXReflected.ordinal(), new String[] {
				Messages.translate("x"), ExprTags.subStart, "A'", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.PointAYReflected.ordinal(), new String[] {
				Messages.translate("y"), ExprTags.subStart, "A'", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.PointAReflected.ordinal(), new String[] {
				Messages.translate("A'")}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.Midpoint.ordinal(), new String[] {
				Messages.translate("S")}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.MidpointX.ordinal(), new String[] {
				Messages.translate("x"), ExprTags.subStart, "S", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.MidpointY.ordinal(), new String[] {
				Messages.translate("y"), ExprTags.subStart, "S", ExprTags.subEnd}, ColorPalette.getLightGreen());		
		table.putTokensWithTransparency(ElementType.PointZ.ordinal(), new String[] {
				Messages.translate("Z")}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.PointZX.ordinal(), new String[] {
				Messages.translate("x"), ExprTags.subStart, "Z", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.PointZY.ordinal(), new String[] {
				Messages.translate("y"), ExprTags.subStart, "Z", ExprTags.subEnd}, ColorPalette.getLightGreen());
				
		// Length elements use the segment name wrapped in bars, while the matching Segment
		// elements use the bare name; both are registered so a formula can refer to either.
		table.putTokensWithTransparency(ElementType.LengthAB.ordinal(), new String[] {
				Messages.translate("|AB|")}, ColorPalette.getLightGreen());		
		table.putTokensWithTransparency(ElementType.SegmentAB.ordinal(), new String[] {
				Messages.translate("AB")}, ColorPalette.getLightGreen());	
		table.putTokensWithTransparency(ElementType.LengthAS.ordinal(), new String[] {
				Messages.translate("|AS|")}, ColorPalette.getLightGreen());		
		table.putTokensWithTransparency(ElementType.SegmentAS.ordinal(), new String[] {
				Messages.translate("AS")}, ColorPalette.getLightGreen());				
		table.putTokensWithTransparency(ElementType.LengthBS.ordinal(), new String[] {
				Messages.translate("|BS|")}, ColorPalette.getLightGreen());	
		table.putTokensWithTransparency(ElementType.SegmentBS.ordinal(), new String[] {
				Messages.translate("BS")}, ColorPalette.getLightGreen());		
		table.putTokensWithTransparency(ElementType.LengthAC.ordinal(), new String[] {
				Messages.translate("|AC|")}, ColorPalette.getLightGreen());	
		table.putTokensWithTransparency(ElementType.SegmentAC.ordinal(), new String[] {
				Messages.translate("AC")}, ColorPalette.getLightGreen());	
		// Line equations are given the example "y=ax+b, x=4, ax+by+c=0" as a hint, which covers
		// slope form, vertical lines and general form.
		table.putLabeledTokens(ElementType.LineAB.ordinal(), new String[] {			
				Messages.translate("k"), ExprTags.subStart, "AB", ExprTags.subEnd}, ColorPalette.getLightGreen(),
				Messages.translate("np.") + " y=ax+b, x=4, ax+by+c=0");		
		// Coefficients of lines are coloured orange and points and lengths light green, so an
		// input slot can be told apart from a derived quantity at a glance.
		table.putTokensWithTransparency(ElementType.LineABCoefficientA.ordinal(), new String[] {			
				Messages.translate("a")}, ColorPalette.getOrange());	
		// The general-form coefficients of line AB are shown as A, B, C and those of line AC as D,
		// E, F, which keeps the two sets distinct when both appear in one formula such as the
		// distance between lines.
		table.putTokensWithTransparency(ElementType.LineABGeneralCoefficientA.ordinal(), new String[] {			
				Messages.translate("A")}, ColorPalette.getOrange());		
		table.putTokensWithTransparency(ElementType.LineABGeneralCoefficientB.ordinal(), new String[] {			
				Messages.translate("B")}, ColorPalette.getOrange());		
		table.putTokensWithTransparency(ElementType.LineABGeneralCoefficientC.ordinal(), new String[] {			
				Messages.translate("C")}, ColorPalette.getOrange());		
		table.putLabeledTokens(ElementType.BisectorAB.ordinal(), new String[] {			
				Messages.translate("k'"), ExprTags.subStart, "S", ExprTags.subEnd}, ColorPalette.getLightGreen(),
				Messages.translate("np.") + " y=ax+b, x=4, ax+by+c=0");			
		table.putTokensWithTransparency(ElementType.BisectorABCoefficientA.ordinal(), new String[] {			
				Messages.translate("a"), ExprTags.subStart, "1", ExprTags.subEnd}, ColorPalette.getOrange());
		table.putLabeledTokens(ElementType.PerpendicularLineAB.ordinal(), new String[] {			
				Messages.translate("k'"), ExprTags.subStart, "AB", ExprTags.subEnd}, ColorPalette.getLightGreen(),
				Messages.translate("np.") + " y=ax+b, x=4,  ax+by+c=0");				
		table.putTokensWithTransparency(ElementType.PerpendicularLineABCoefficientA.ordinal(), new String[] {			
				Messages.translate("a"), ExprTags.subStart, "2", ExprTags.subEnd}, ColorPalette.getOrange());
		table.putLabeledTokens(ElementType.ParallelLineAB.ordinal(), new String[] {			
				Messages.translate("k''"), ExprTags.subStart, "AB", ExprTags.subEnd}, ColorPalette.getLightGreen(),
				Messages.translate("np.") + " y=ax+b, x=4,  ax+by+c=0");				
		table.putTokensWithTransparency(ElementType.ParallelLLineABCoefficientA.ordinal(), new String[] {			
				Messages.translate("a"), ExprTags.subStart, "3", ExprTags.subEnd}, ColorPalette.getOrange());		
		
		table.putTokensWithTransparency(ElementType.VectorU.ordinal(), new String[] {
				Messages.translate("u")}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.VectorUX.ordinal(), new String[] {
				Messages.translate("u"), ExprTags.subStart, "x", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.VectorUY.ordinal(), new String[] {
				Messages.translate("u"), ExprTags.subStart, "y", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.VectorV.ordinal(), new String[] {
				Messages.translate("v")}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.VectorVX.ordinal(), new String[] {
				Messages.translate("v"), ExprTags.subStart, "x", ExprTags.subEnd}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.VectorVY.ordinal(), new String[] {
				Messages.translate("v"), ExprTags.subStart, "y", ExprTags.subEnd}, ColorPalette.getLightGreen());

		table.putLabeledTokens(ElementType.LineABReflected.ordinal(), new String[] {
				Messages.translate("l")}, ColorPalette.getLightGreen(),
				Messages.translate("np.") + " y=ax+b, x=4,  ax+by+c=0");	
		table.putTokensWithTransparency(ElementType.LineABReflectedCoefficientA.ordinal(), new String[] {
				Messages.translate("a"), ExprTags.subStart, "2", ExprTags.subEnd}, ColorPalette.getOrange());		
		table.putLabeledTokens(ElementType.LineAC.ordinal(), new String[] {
				Messages.translate("l")}, ColorPalette.getLightGreen(),
				Messages.translate("np.") + " y=ax+b, x=4,  ax+by+c=0");	
		table.putTokensWithTransparency(ElementType.LineACCoefficientA.ordinal(), new String[] {
				Messages.translate("a"), ExprTags.subStart, "2", ExprTags.subEnd}, ColorPalette.getOrange());	
		table.putTokensWithTransparency(ElementType.LineACGeneralCoefficientA.ordinal(), new String[] {			
				Messages.translate("D")}, ColorPalette.getOrange());		
		table.putTokensWithTransparency(ElementType.LineACGeneralCoefficientB.ordinal(), new String[] {			
				Messages.translate("E")}, ColorPalette.getOrange());		
		table.putTokensWithTransparency(ElementType.LineACGeneralCoefficientC.ordinal(), new String[] {			
				Messages.translate("F")}, ColorPalette.getOrange());				
		table.putTokensWithTransparency(ElementType.DistanceFromPointZToLineAB.ordinal(), new String[] {			
				Messages.translate("d"), ExprTags.subStart, "Z,AB", ExprTags.subEnd}, ColorPalette.getLightGreen());		
		// The angle between lines is the only entry given the primary colour.
		table.putTokensWithTransparency(ElementType.AngleBetweenLines.ordinal(), new String[] {
				Messages.translate("α")}, ColorPalette.getPrimaryColor());
		table.putLabeledTokens(ElementType.LineAngleBisector.ordinal(), new String[] {
				Messages.translate("m")}, ColorPalette.getLightGreen(),
				Messages.translate("np.") + " y=ax+b, x=4,  ax+by+c=0");	
		table.putTokensWithTransparency(ElementType.LineAngleBisectorCoefficientA.ordinal(), new String[] {
				Messages.translate("a")}, ColorPalette.getOrange());
		table.putTokensWithTransparency(ElementType.DistanceBetweenLines.ordinal(), new String[] {
				Messages.translate("d")}, ColorPalette.getLightGreen());
		table.putTokensWithTransparency(ElementType.DescriptiveCondition.ordinal(), new String[] {
				Messages.translate("Odp")}, ColorPalette.getLightGreen());
		
		return table;
	}
	
	
	// |(a1 - a2) / (1 + a1 * a2)|
	public FormatState buildAbsoluteValueFormula(int equation, int absPosition, int absPosition2,
			MathNode A, MathNode B, MathNode C) {
		// Lays out tan α = |(a1 - a2) / (1 + a1·a2)| for the angle between two lines with slopes
		// a1 at absPosition and a2 at absPosition2; for example a1 = 2, a2 = -1 gives |3 / (1 -
		// 2)| = 3.
		ExpressionFormatter formatter = new ExpressionFormatter(model);
		// With no C the left side is written as the name tag plus the stored symbol of the
		// equation element; with C it is added through addTokenWith so the equation index can
		// later be replaced by C in the map.
		if (C == null) {
			formatter.addToken(ExprTags.tgName);
			formatter.addFromToken(termAt(equation));
		}
		else {
			formatter.addTokenWith(ExprTags.tgName, equation, IfNotNaturalOrPI);
		}
		formatter.addToken(" = ");		
		
		formatter.addToken("|");
		formatter.addToken(ExprTags.fractionStart);
		// The counter opens with a1 under NotDisplay, then "-" followed by a2, giving the
		// numerator a1 - a2.
		formatter.addTokenWith(ExprTags.counterStart, absPosition, NotDisplay);		
		formatter.addTokenWith("-", absPosition2, IfNotSimpleOrRoot);
		formatter.addToken(ExprTags.counterEnd);
		
		formatter.addToken(ExprTags.denominatorStart);
		// The denominator is the literal 1 followed by "+ a1" and "* a2", so the order of these
		// three calls produces 1 + a1 * a2.
		formatter.addToken("1");
		formatter.addTokenWith("+", absPosition, IfNotSimpleOrRoot);
		formatter.addTokenWith("*", absPosition2, IfNotSimpleOrRoot);
		formatter.addToken(ExprTags.denominatorEnd);
		
		formatter.addToken(ExprTags.fractionEnd);
		formatter.addToken("|");

		// Substitutions are keyed by the index each value replaces: A for a1, B for a2, C for the
		// equation; a null map tells build that nothing is substituted.
		HashMap<Integer, MathNode> map;
		if (A == null && B == null && C == null) {
			map = null;
		}
		else {
			map = new HashMap<>();
			if (A != null) map.put(absPosition, A);
			if (B != null) map.put(absPosition2, B);
			if (C != null) map.put(equation, C);
		}
		return formatter.build(map);
	}
	
	
	/**
	 * Distance between two lines with the default symbols; position is the result element, first
	 * and second are the two line equations.
	 */
	public FormatState buildAbsDifference(int position, int first, int second) {
		return buildAbsDifferenceWithCoefficients(position, first, second, null, null, null, null);
	}
	
	
	// |C1 - C2| / sqrt(A^2 + B^2)
	public FormatState buildAbsDifferenceWithCoefficients(int equation, int first, int second,
			MathNode A, MathNode B, MathNode C, MathNode D) {
		// Resolves the general-form coefficient indices: the first line's A, B and C plus only the
		// C of the second line; for first = LineAB and second = LineAC this gives
		// LineABGeneralCoefficientA, B, C and LineACGeneralCoefficientC.
		int term1 = getAbsoluteTerm(first);
		int term1n2 = getFirstTerm(first);
		int term2n2 = getSecondTerm(first);
		int term2 = getSecondTerm(second);		
		
		// Lays out d = |C1 - C2| / sqrt(A² + B²), the distance between parallel lines Ax + By + C1
		// = 0 and Ax + By + C2 = 0; the denominator takes A and B from the first line only.
		// Example: A = 3, B = 4, C1 = 5, C2 = -5 gives 10 / 5 = 2.
		ExpressionFormatter formatter = new ExpressionFormatter(model);
		formatter.addFromToken(termAt(equation));
		formatter.addToken(" = ");
		formatter.addToken(ExprTags.fractionStart);
		formatter.addToken(ExprTags.counterStart);		
		formatter.addTokenWith("|", term2n2, NotDisplay);		
		formatter.addTokenWith(" - ", term2, IfNotSimpleOrRoot);
		formatter.addToken("|");
		formatter.addToken(ExprTags.counterEnd);		
		formatter.addToken(ExprTags.denominatorStart);
		
		// The root opens with A, then "^2", then "+ B" and another "^2", so A and B are squared
		// separately inside one square root.
		formatter.addTokenWith(ExprTags.sqrtStart, term1, IfNotNaturalOrPI);
		formatter.addToken(ExprTags.powStart);
		formatter.addToken("2");
		formatter.addToken(ExprTags.powEnd);	
		formatter.addTokenWith("+", term1n2, IfNotNaturalOrPI);
		formatter.addToken(ExprTags.powStart);
		formatter.addToken("2");
		formatter.addToken(ExprTags.powEnd);		
		formatter.addToken(ExprTags.sqrtEnd);
		
		formatter.addToken(ExprTags.denominatorEnd);		
		formatter.addToken(ExprTags.fractionEnd);

		// A replaces the first line's A, B its B, C its C1 and D the second line's C2.
		HashMap<Integer, MathNode> map;
		if (A == null && B == null && C == null && D == null) {
			map = null;
		}
		else {
			map = new HashMap<>();
			if (A != null) map.put(term1, A);
			if (B != null) map.put(term1n2, B);
			if (C != null) map.put(term2n2, C);
			if (D != null) map.put(term2, D);
		}
		return formatter.build(map);
	}	
	
	
	/**
	 * Two-point line equation from point indices first and second, with default symbols.
	 */
	public FormatState buildLinearDifference(int first, int second) {
		return buildLinearDifferenceWithCoefficients(first, second, null, null, null, null);
	}
	
		
	public FormatState buildLinearDifferenceWithCoefficients(int equation, int position,
			MathNode A, MathNode B, MathNode C, MathNode D) {
		// Splits each point into its coordinate indices: posX1 and posX2 hold x1 and y1 of the
		// first point, posY1 and posY2 hold x2 and y2 of the second, despite the names.
		int posX1 = getFirstComponent(equation);
		int posX2 = getSecondComponent(equation);
		int posY1 = getFirstComponent(position);
		int posY2 = getSecondComponent(position);
		
		// Produces (x2 - x1)(y - y1) = (y2 - y1)(x - x1), which holds for vertical lines too
		// because no division occurs. Example A(1, 2), B(3, 6): 2(y - 2) = 4(x - 1), that is y =
		// 2x.
		ExpressionFormatter formatter = new ExpressionFormatter(model);
		formatter.addTokenWith("(", posY1, IfNotSimpleOrRoot);
		formatter.addTokenWith(" - ", posX1, IfNotSimpleOrRoot);
		formatter.addToken(")");
		formatter.addToken("(");
		formatter.addToken("y");	
		formatter.addTokenWith(" - ", posX2, IfNotSimpleOrRoot);
		formatter.addToken(")");
		formatter.addToken(" = ");
		formatter.addTokenWith("(", posY2, IfNotSimpleOrRoot);
		formatter.addTokenWith(" - ", posX2, IfNotSimpleOrRoot);
		formatter.addToken(")");
		formatter.addToken("(");
		formatter.addToken(variableSymbol);	
		formatter.addTokenWith(" - ", posX1, IfNotSimpleOrRoot);
		formatter.addToken(")");
		
		// A replaces x1, B y1, C x2 and D y2, matching the index each value stands for.
		HashMap<Integer, MathNode> map;
		if (A == null && B == null && C == null && D == null) {
			map = null;
		}
		else {
			map = new HashMap<>();
			if (A != null) map.put(posX1, A);
			if (B != null) map.put(posX2, B);
			if (C != null) map.put(posY1, C);
			if (D != null) map.put(posY2, D);
		}
		return formatter.build(map);
	}
	
	
	public FormatState buildLinearTransformation(int equation, int position) {
		return buildLinearTransformationWithCoefficients(equation, position, null, null);
	}
	
	
	/**
	 * Lays out g(x) = f(x - ux) + uy, the graph of f shifted by the vector at position; for u =
	 * (2, 3) it reads g(x) = f(x - 2) + 3. Only VectorU and VectorV resolve to components; for any
	 * other index the component lookups give -1.
	 */
	public FormatState buildLinearTransformationWithCoefficients(int equation, int position,
			MathNode A, MathNode B) {
		int left = getLeftComponent(position);
		int right = getRightComponent(position);
		
		ExpressionFormatter formatter = new ExpressionFormatter(model);
		formatter.addToken("g");
		formatter.addToken("(");
		formatter.addToken("x");
		formatter.addToken(")");
		formatter.addToken(" = ");
		formatter.addToken("f");
		formatter.addToken("(");
		formatter.addToken("x");
		formatter.addTokenWith("-", left, IfNotSimpleOrRoot);
		formatter.addToken(")");	
		formatter.addTokenWith("+", right, IfNotSimpleOrRoot);
		
		HashMap<Integer, MathNode> map;
		if (A == null && B == null) {
			map = null;
		}
		else {
			map = new HashMap<>();
			if (A != null) map.put(left, A);
			if (B != null) map.put(right, B);
		}
		return formatter.build(map);
	}
	
	
	public FormatState buildMidpointCoordinate(int midpoint) {
		return buildMidpointCoordinateWithCoefficients(midpoint, null, null);
	}
	
	
	/**
	 * Midpoint coordinate: MidpointX selects xA and xB, and every other position falls to yA and
	 * yB, so the caller must pass MidpointX or MidpointY.
	 */
	public FormatState buildMidpointCoordinateWithCoefficients(int position,
			MathNode A, MathNode B) {
		ElementType coord = (position == ElementType.MidpointX.ordinal()) ? ElementType.PointAX : ElementType.PointAY;	
		int position2 = (position == ElementType.MidpointX.ordinal()) ? 
				ElementType.PointBX.ordinal() : ElementType.PointBY.ordinal();
		
		// Lays out xS = (xA + xB) / 2; for xA = 2 and xB = 8 the result is 5.
		ExpressionFormatter formatter = new ExpressionFormatter(model);
		formatter.addFromToken(termAt(position));
		formatter.addToken(" = ");
		formatter.addToken(ExprTags.fractionStart);
		formatter.addTokenWith(ExprTags.counterStart, coord.ordinal(), IfNotSimpleOrRoot);
		formatter.addTokenWith(" + ", position2, IfNotSimpleOrRoot);
		formatter.addToken(ExprTags.counterEnd);
		
		formatter.addToken(ExprTags.denominatorStart);
		formatter.addToken("2");
		formatter.addToken(ExprTags.denominatorEnd);
		
		formatter.addToken(ExprTags.fractionEnd);
		
		// A replaces the A-coordinate and B the B-coordinate.
		HashMap<Integer, MathNode> map;
		if (A == null && B == null) {
			map = null;
		}
		else {
			map = new HashMap<>();
			if (A != null) map.put(coord.ordinal(), A);
			if (B != null) map.put(position2, B);
		}
		return formatter.build(map);
	}
	
	
	public FormatState buildLengthAS() {
		return buildLengthASWithCoefficient(null);
	}
	
	
	/**
	 * Lays out |AS| = |AB| / 2, with |AB| as the only numerator term; for |AB| = 10 it gives 5,
	 * and A, when given, replaces |AB|.
	 */
	public FormatState buildLengthASWithCoefficient(MathNode A) {		
		ExpressionFormatter formatter = new ExpressionFormatter(model);
		formatter.addFromToken(termAt(ElementType.LengthAS.ordinal()));
		formatter.addToken(" = ");
		formatter.addToken(ExprTags.fractionStart);
		formatter.addTokenWith(ExprTags.counterStart, ElementType.LengthAB.ordinal(), NotDisplay);			
		formatter.addToken(ExprTags.counterEnd);
		
		formatter.addToken(ExprTags.denominatorStart);
		formatter.addToken("2");
		formatter.addToken(ExprTags.denominatorEnd);		
		formatter.addToken(ExprTags.fractionEnd);
		
		HashMap<Integer, MathNode> map;
		if (A == null) {
			map = null;
		}
		else {
			map = new HashMap<>();
			map.put(ElementType.LengthAB.ordinal(), A);
		}
		return formatter.build(map);
	}	
	
	
	/**
	 * Passes A and B on and fills C and D with null.
	 */
	public FormatState buildPointRelation(int position, int first, MathNode A, MathNode B) {
		return buildPointRelationWithCoefficients(position, first, A, B, null, null);
	}
	
	
	/**
	 * Delegates to the base-class linear-combination builder with the point's x and y coordinate
	 * indices and the slope element of the line from getComplement. Example: equation LineAB with
	 * position PointZ gives PointZX, PointZY and LineABCoefficientA. A non-line equation yields -1
	 * for the slope index.
	 */
	public FormatState buildPointRelationWithCoefficients(int equation, int position,
			MathNode A, MathNode B, MathNode C, MathNode D) {
		return buildLinearCombinationEquation(equation, position, getFirstComponent(position),
				getSecondComponent(position), getComplement(equation), A, B, C, D);
	}
	
	
	public FormatState buildDoubledSegment(int position) {
		return buildDoubledSegmentWithCoefficients(position, null, null);
	}
	
	
	// coordinate of one end of segment AB from the midpoint and the other end
	public FormatState buildDoubledSegmentWithCoefficients(int position, MathNode A, MathNode B) {
		// Picks the opposite endpoint and matching midpoint coordinate; PointAX pairs with
		// PointBX, PointAY with PointBY, PointBX with PointAX, and every other position, PointBY
		// included, pairs with PointAY and MidpointY.
		int point2;
		int midpoint;
		
		if (position == ElementType.PointAX.ordinal()) {
			point2 = ElementType.PointBX.ordinal();
			midpoint = ElementType.MidpointX.ordinal();
		}
		else if (position == ElementType.PointAY.ordinal()) {
			point2 = ElementType.PointBY.ordinal();
			midpoint = ElementType.MidpointY.ordinal();		
		}
		else if (position == ElementType.PointBX.ordinal()) {
			point2 = ElementType.PointAX.ordinal();
			midpoint = ElementType.MidpointX.ordinal();
		}
		else {
			point2 = ElementType.PointAY.ordinal();
			midpoint = ElementType.MidpointY.ordinal();
		}
		
		// Lays out xA = 2·xS - xB, the midpoint formula solved for one endpoint; for xS = 5 and xB
		// = 8 it gives 2.
		ExpressionFormatter formatter = new ExpressionFormatter(model);
		formatter.addFromToken(termAt(position));
		formatter.addToken(" = ");
		formatter.addToken("2");
		formatter.addTokenWith("*", midpoint, IfNotSimpleOrRoot);
		formatter.addTokenWith(" - ", point2, IfNotSimpleOrRoot);
		
		// A replaces the midpoint coordinate and B the other endpoint.
		HashMap<Integer, MathNode> map;
		if (A == null && B == null) {
			map = null;
		}
		else {
			map = new HashMap<>();
			if (A != null) map.put(midpoint, A);
			if (B != null) map.put(point2, B);
		}
		return formatter.build(map);
	}
	
	
	/**
	 * Sum or difference formula with default symbols; the builder decides which form from whether
	 * the result equals the second operand.
	 */
	public FormatState buildSymmetricFormula(int position, int first, int first2, int second) {
		return buildSymmetricFormulaWithCoefficients(position, first, first2, second, null, null);
	}
	
	
	public FormatState buildSymmetricFormulaWithCoefficients(int equation, int position, int position2,
			int basePosition, MathNode A, MathNode B) {
		// when the result is the second operand itself, solve for it from the base instead
		boolean isPoint2 = equation == position2;	
		
		// Replacing position2 before any token is added means both the layout and the substitution
		// map use the base index in this case.
		if (isPoint2) position2 = basePosition;		

		ExpressionFormatter formatter = new ExpressionFormatter(model);
		formatter.addFromToken(termAt(equation));
		// In the solved form the result is base - position, otherwise position2 + position.
		// Example: position = 3 and position2 = 4 give 7; asking for position2 with base 7 and
		// position 3 gives back 4.
		if (isPoint2) {
			formatter.addTokenWith(" = ", position2, NotDisplay);	
			formatter.addTokenWith(" - ", position, IfNotSimpleOrRoot);
		}
		else {
			formatter.addTokenWith(" = ", position2, NotDisplay);
			formatter.addTokenWith(" + ", position, IfNotSimpleOrRoot);
		}
		
		// B is keyed by position2 after the swap, so in the solved form it replaces the base term.
		HashMap<Integer, MathNode> map;
		if (A == null && B == null) {
			map = null;
		}
		else {
			map = new HashMap<>();
			if (A != null) map.put(position, A);
			if (B != null) map.put(position2, B);
		}
		return formatter.build(map);
	}
	
	@Override
	public int getComplement(int index) {
		ElementType element = ElementType.values()[index];
		
		switch (element) {
			case LineAB -> {
				return ElementType.LineABCoefficientA.ordinal();
			}
			case BisectorAB -> {
				return ElementType.BisectorABCoefficientA.ordinal();
			}
			case PerpendicularLineAB -> {
				return ElementType.PerpendicularLineABCoefficientA.ordinal();
			}			
			case ParallelLineAB -> {
				return ElementType.ParallelLLineABCoefficientA.ordinal();
			}
			case LineABReflected -> {
				return ElementType.LineABReflectedCoefficientA.ordinal();
			}
			case LineAC -> {
				return ElementType.LineACCoefficientA.ordinal();
			}
			case LineAngleBisector -> {
				return ElementType.LineAngleBisectorCoefficientA.ordinal();
			}			
		}		
		return -1;
	}
	
	
	/**
	 * Difference formula with default symbols.
	 */
	public FormatState buildDifferenceFormula(int equation, int position, int position2) {
		return buildDifferenceFormulaWithCoefficients(equation, position, position2, null, null);
	}
	
	
	public FormatState buildDifferenceFormulaWithCoefficients(int equation, int position, int position2,
			MathNode A, MathNode B) {
		// Lays out result = position2 - position; for position2 = 9 and position = 4 the result is
		// 5. A replaces the subtrahend and B the minuend.
		ExpressionFormatter formatter = new ExpressionFormatter(model);
		formatter.addFromToken(termAt(equation));
		formatter.addTokenWith(" = ", position2, NotDisplay);
		formatter.addTokenWith(" - ", position, IfNotSimpleOrRoot);
		
		HashMap<Integer, MathNode> map;
		if (A == null && B == null) {
			map = null;
		}
		else {
			map = new HashMap<>();
			if (A != null) map.put(position, A);
			if (B != null) map.put(position2, B);
		}
		return formatter.build(map);
	}
	
	
	/**
	 * Maps an x or y coordinate back to its point, for example MidpointY to Midpoint; coordinates
	 * of the reflected point A' are not listed and return -1.
	 */
	public int getPointBaseIndex(int index) {
		ElementType element = ElementType.values()[index];
	
		switch (element) {
			case PointAX, PointAY -> {
				return ElementType.PointA.ordinal();
			}			
			case PointBX, PointBY -> {
				return ElementType.PointB.ordinal();
			}	
			case PointCX, PointCY -> {
				return ElementType.PointC.ordinal();
			}			
			case MidpointX, MidpointY -> {
				return ElementType.Midpoint.ordinal();
			}
			case PointZX, PointZY -> {
				return ElementType.PointZ.ordinal();
			}			
		}		
		return -1;
	}
	
	
	/**
	 * Swaps a coordinate for the other coordinate of the same point, for example PointZX to
	 * PointZY; applying it twice returns the original index for every listed case.
	 */
	public int getOppositeCoordinateIndex(int index) {
		ElementType element = ElementType.values()[index];
	
		switch (element) {
			case PointAX -> {
				return ElementType.PointAY.ordinal();
			}			
			case PointAY -> {
				return ElementType.PointAX.ordinal();
			}	
			case PointBX -> {
				return ElementType.PointBY.ordinal();
			}			
			case PointBY -> {
				return ElementType.PointBX.ordinal();
			}	
			case PointCX -> {
				return ElementType.PointCY.ordinal();
			}			
			case PointCY -> {
				return ElementType.PointCX.ordinal();
			}	
			case MidpointX -> {
				return ElementType.MidpointY.ordinal();
			}			
			case MidpointY -> {
				return ElementType.MidpointX.ordinal();
			}
			case PointZX -> {
				return ElementType.PointZY.ordinal();
			}			
			case PointZY -> {
				return ElementType.PointZX.ordinal();
			}			
		}		
		return -1;
	}
	
	
	/**
	 * Maps a vector component to its vector, for example VectorVY to VectorV; anything else
	 * returns -1.
	 */
	public int getVectorBaseIndex(int index) {
		ElementType element = ElementType.values()[index];
	
		switch (element) {
			case VectorUX, VectorUY -> {
				return ElementType.VectorU.ordinal();
			}			
			case VectorVX, VectorVY -> {
				return ElementType.VectorV.ordinal();
			}			
		}		
		return -1;
	}
	
	
	@Override
	public int getAbsoluteTerm(int index) {
		ElementType element = ElementType.values()[index];
		
		switch (element) {
			case LineAC -> {
				return ElementType.LineACGeneralCoefficientA.ordinal();
			}			
			case LineAB, BisectorAB, PerpendicularLineAB, ParallelLineAB, LineABReflected, LineAngleBisector -> {
				return ElementType.LineABGeneralCoefficientA.ordinal();
			}			
		}		
		return -1;
	}

	@Override
	public int getFirstTerm(int index) {
		ElementType element = ElementType.values()[index];
	
		switch (element) {
			case LineAC -> {
				return ElementType.LineACGeneralCoefficientB.ordinal();
			}			
			case LineAB, BisectorAB, PerpendicularLineAB, ParallelLineAB, LineABReflected, LineAngleBisector -> {
				return ElementType.LineABGeneralCoefficientB.ordinal();
			}			
		}		
		return -1;
	}

	@Override
	public int getSecondTerm(int index) {
		ElementType element = ElementType.values()[index];
	
		switch (element) {
			case LineAC -> {
				return ElementType.LineACGeneralCoefficientC.ordinal();
			}			
			case LineAB, BisectorAB, PerpendicularLineAB, ParallelLineAB, LineABReflected, LineAngleBisector -> {
				return ElementType.LineABGeneralCoefficientC.ordinal();
			}			
		}		
		return -1;
	}
	
	@Override
	public int getFirstComponent(int index) {
		ElementType element = ElementType.values()[index];
	
		switch (element) {
			case PointA -> {
				return ElementType.PointAX.ordinal();	
			}
			case PointB -> {
				return ElementType.PointBX.ordinal();
			}
			case PointC -> {
				return ElementType.PointCX.ordinal();
			}			
			case Midpoint -> {
				return ElementType.MidpointX.ordinal();
			}
			case PointZ -> {
				return ElementType.PointZX.ordinal();
			}
		}		
		return -1;
	}

	@Override
	public int getSecondComponent(int index) {
		ElementType element = ElementType.values()[index];
		
		switch (element) {
			case PointA -> {
				return ElementType.PointAY.ordinal();	
			}
			case PointB -> {
				return ElementType.PointBY.ordinal();
			}
			case PointC -> {
				return ElementType.PointCY.ordinal();
			}			
			case Midpoint -> {
				return ElementType.MidpointY.ordinal();
			}
			case PointZ -> {
				return ElementType.PointZY.ordinal();
			}
		}		
		return -1;
	}

	@Override
	public int getCrossTerm(int first, int last) {	
		if (first == ElementType.PointA.ordinal() && last == ElementType.PointB.ordinal())
			return ElementType.LengthAB.ordinal();
		else if (first == ElementType.PointB.ordinal() && last == ElementType.PointA.ordinal())
			return ElementType.LengthAB.ordinal();
		else if (first == ElementType.PointA.ordinal() && last == ElementType.Midpoint.ordinal())
			return ElementType.LengthAS.ordinal();		
		else if (first == ElementType.PointB.ordinal() && last == ElementType.Midpoint.ordinal())
			return ElementType.LengthBS.ordinal();
		else if (first == ElementType.PointA.ordinal() && last == ElementType.PointC.ordinal())
			return ElementType.LengthAC.ordinal();
		return -1;
	}
	
	@Override
	public int getLeftComponent(int index) {
		ElementType element = ElementType.values()[index];
		
		switch (element) {
			case VectorU -> {
				return ElementType.VectorUX.ordinal();	
			}
			case VectorV -> {
				return ElementType.VectorVX.ordinal();
			}
		}		
		return -1;
	}

	@Override
	public int getRightComponent(int index) {
		ElementType element = ElementType.values()[index];
		
		switch (element) {
			case VectorU -> {
				return ElementType.VectorUY.ordinal();	
			}
			case VectorV -> {
				return ElementType.VectorVY.ordinal();
			}
		}		
		return -1;
	}

	
	/**
	 * Angle formula with default symbols.
	 */
	public FormatState buildFormula(int position, int absPosition, int absPosition2) {
		return buildFormulaWithCoefficients(position, absPosition, absPosition2, null, null);
	}
	
	
	public FormatState buildFormulaWithCoefficients(int position, int absPosition, int absPosition2,
			MathNode A, MathNode B) {
		// C is always null here, so the left side is taken from the symbol stored for position and
		// cannot be substituted.
		return buildAbsoluteValueFormula(position, absPosition, absPosition2, A, B, null);
	}
}
