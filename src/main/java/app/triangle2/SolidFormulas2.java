/*
 * Builds the display formulas for a prism whose quantities are keyed by CuboidQuantity ordinals.
 * The two static factories set up the shared tables: one maps each quantity to a localized label,
 * the other gives each quantity a symbol, a color and a MeasureKind. Each formula comes as a pair
 * of methods. The plain method delegates to its With variant with no substitutes, and the With
 * variant feeds tokens into a fresh math.ExpressionFormatter over the model. It then builds the
 * result, optionally swapping quantity terms for supplied MathNodes. The formulas fit a base that
 * is an equilateral triangle of side a, with three a-by-H lateral faces.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import i18n.Messages;

public class SolidFormulas2 extends app.formula.ExpressionFormatter {
	
	/**
	 * Stores the argument table and cache in inherited fields; every formula method later passes
	 * model to its own math.ExpressionFormatter, so the constructor must run before any of them.
	 */
	public SolidFormulas2(ArgumentTable aModel, LinkedHashMap aCache) {
		model = aModel;
		cache = aCache;
	}
	
	/**
	 * Keys are boxed enum ordinals and values come from Messages.get; a LinkedHashMap keeps
	 * iteration in the order of the put calls below, so reordering them changes the order callers
	 * see.
	 */
	public static LinkedHashMap createLabels() {
		LinkedHashMap table = new LinkedHashMap();
		table.put(CuboidQuantity.SideLength.ordinal(), Messages.get("Krawędź podstawy"));
		table.put(CuboidQuantity.Height.ordinal(), Messages.get("Wysokość"));
		table.put(CuboidQuantity.Volume.ordinal(), Messages.get("Objętość"));
		table.put(CuboidQuantity.Area.ordinal(), Messages.get("Pole powierzchni"));
		table.put(CuboidQuantity.SpaceDiagonal.ordinal(), Messages.get("Przekątna bryły"));
		table.put(CuboidQuantity.BaseArea.ordinal(), Messages.get("Pole podstawy"));
		table.put(CuboidQuantity.BaseHeight.ordinal(), Messages.get("Wysokość podstawy"));
		table.put(CuboidQuantity.BasePerimeter.ordinal(), Messages.get("Obwód podstawy"));
		table.put(CuboidQuantity.FaceArea.ordinal(), Messages.get("Pole ściany bocznej"));
		table.put(CuboidQuantity.FaceDiagonal.ordinal(), Messages.get("Przekątna ściany bocznej"));
		table.put(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal(), Messages.get("Kąt między przekątną a podstawą"));
		table.put(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal(), Messages.get("Kąt między przekątną a wysokością"));
		table.put(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal(), Messages.get("Kąt między przekątną ściany bocznej a podstawą"));
		table.put(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal(), Messages.get("Kąt między przekątną ściany bocznej a wysokością"));
		return table; 
	}
	
	/**
	 * Registers one entry per quantity, keyed by ordinal like createLabels. Each entry holds a
	 * one-element array with its localized symbol, a ColorPalette color and a MeasureKind. The
	 * formula methods refer to these same ordinals.
	 */
	public static ArgumentTable createFormulas() {
		ArgumentTable t = new ArgumentTable();
		t.putTokensWithDefault(CuboidQuantity.SideLength.ordinal(), new String[] {Messages.get("a")}, ColorPalette.orangeColor(), app.formula.MeasureKind.Side);
		t.putTokensWithDefault(CuboidQuantity.Height.ordinal(), new String[] {Messages.get("H")}, ColorPalette.lightBlueColor(), app.formula.MeasureKind.Side);
		t.putTokensWithDefault(CuboidQuantity.Volume.ordinal(), new String[] {Messages.get("V")}, ColorPalette.redDefaultColor(), app.formula.MeasureKind.Area);
		t.putTokensWithDefault(CuboidQuantity.Area.ordinal(), new String[] {Messages.get("P")}, ColorPalette.redColor(), app.formula.MeasureKind.Area);
		t.putTokensWithDefault(CuboidQuantity.SpaceDiagonal.ordinal(), new String[] {Messages.get("d")}, ColorPalette.defaultBlueColor(), app.formula.MeasureKind.Side);
		t.putTokensWithDefault(CuboidQuantity.BaseArea.ordinal(), new String[] {Messages.get("P₁")}, ColorPalette.redColor(), app.formula.MeasureKind.Area);
		t.putTokensWithDefault(CuboidQuantity.BaseHeight.ordinal(), new String[] {Messages.get("h₁")}, ColorPalette.lightBlueColor(), app.formula.MeasureKind.Side);
		t.putTokensWithDefault(CuboidQuantity.BasePerimeter.ordinal(), new String[] {Messages.get("O₁")}, ColorPalette.redFallbackColor(), app.formula.MeasureKind.Area);
		t.putTokensWithDefault(CuboidQuantity.FaceArea.ordinal(), new String[] {Messages.get("P₂")}, ColorPalette.redColor(), app.formula.MeasureKind.Area);
		t.putTokensWithDefault(CuboidQuantity.FaceDiagonal.ordinal(), new String[] {Messages.get("d₂")}, ColorPalette.defaultBlueColor(), app.formula.MeasureKind.Side);
		t.putTokensWithDefault(CuboidQuantity.SpaceDiagonalAndBaseAngle.ordinal(), new String[] {Messages.get("α")}, ColorPalette.violetColor(), app.formula.MeasureKind.Angle);
		t.putTokensWithDefault(CuboidQuantity.SpaceDiagonalAndHeightAngle.ordinal(), new String[] {Messages.get("β")}, ColorPalette.violetColor(), app.formula.MeasureKind.Angle);
		t.putTokensWithDefault(CuboidQuantity.FaceDiagonalAndBaseAngle.ordinal(), new String[] {Messages.get("γ")}, ColorPalette.violetColor(), app.formula.MeasureKind.Angle);
		t.putTokensWithDefault(CuboidQuantity.FaceDiagonalAndHeightAngle.ordinal(), new String[] {Messages.get("δ")}, ColorPalette.violetColor(), app.formula.MeasureKind.Angle);
		return t;
	}
	
	/**
	 * Like every no-argument formula method here, this renders the formula with the model's own
	 * terms, with no MathNode substitution.
	 */
	public app.formula.FormatState baseAreaFormula() {
		return baseAreaFormulaWith(null, null);
	}
	
	/**
	 * Spells P₁ = (P − 3·P₂) / 2. The first node replaces the Area term and the second replaces
	 * the FaceArea term. Example: a = 2, H = 5 gives P = 2√3 + 30 and P₂ = 10, so P₁ = (2√3 + 30 −
	 * 30)/2 = √3.
	 */
	public app.formula.FormatState baseAreaFormulaWith(math.MathNode baseAreaNode, math.MathNode faceAreaNode) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addFromToken(termAt(CuboidQuantity.BaseArea.ordinal()));
		f.addToken(" = ");
		// Markers are nested: the fraction wraps the numerator and then the denominator, and each
		// is closed before the outer fractionEnd.
		f.addToken(math.ExprTags.fractionStart);
		// The Area term rides on the numerator-start token with NotDisplay mode rather than as a
		// separate token.
		f.addTokenWith(math.ExprTags.counterStart, CuboidQuantity.Area.ordinal(), math.FormatSpan.FormatMode.NotDisplay);
		f.addToken("-");
		f.addToken("3");
		f.addTokenWith("*", CuboidQuantity.FaceArea.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		f.addToken(math.ExprTags.counterEnd);
		f.addToken(math.ExprTags.denominatorStart);
		f.addToken("2");
		f.addToken(math.ExprTags.denominatorEnd);
		f.addToken(math.ExprTags.fractionEnd);
		// The map stays null when both nodes are null, so build gets null rather than an empty
		// map; otherwise it holds only the non-null nodes, keyed by ordinal.
		HashMap subst = null;
		if (baseAreaNode != null || faceAreaNode != null) {
			subst = new HashMap();
			if (baseAreaNode != null) subst.put(CuboidQuantity.Area.ordinal(), baseAreaNode);
			if (faceAreaNode != null) subst.put(CuboidQuantity.FaceArea.ordinal(), faceAreaNode);
		}
		return f.build(subst);
	}
	
	public app.formula.FormatState areaFormula() {
		return areaFormulaWith(null, null);
	}
	
	/**
	 * Spells P = 2·P₁ + 3·P₂, two bases plus three lateral faces; with P₁ = √3 and P₂ = 10 that
	 * gives 2√3 + 30. Substitutes go to the BaseArea and FaceArea terms.
	 */
	public app.formula.FormatState areaFormulaWith(math.MathNode baseAreaNode, math.MathNode faceAreaNode) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addFromToken(termAt(CuboidQuantity.Area.ordinal()));
		f.addToken(" = ");
		f.addToken("2");
		f.addTokenWith("*", CuboidQuantity.BaseArea.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		f.addToken("+");
		f.addToken("3");
		f.addTokenWith("*", CuboidQuantity.FaceArea.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		HashMap subst = null;
		if (baseAreaNode != null || faceAreaNode != null) {
			subst = new HashMap();
			if (baseAreaNode != null) subst.put(CuboidQuantity.BaseArea.ordinal(), baseAreaNode);
			if (faceAreaNode != null) subst.put(CuboidQuantity.FaceArea.ordinal(), faceAreaNode);
		}
		return f.build(subst);
	}
	
	public app.formula.FormatState areaFromSideFormula() {
		return areaFromSideFormulaWith(null, null);
	}
	
	/**
	 * Spells P = a²√3/2 + 3·a·H, which is the formula above with P₁ = a²√3/4 and P₂ = a·H.
	 * Example: a = 2, H = 5 gives 4√3/2 + 30 = 2√3 + 30.
	 */
	public app.formula.FormatState areaFromSideFormulaWith(math.MathNode sideNode, math.MathNode heightNode) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addFromToken(termAt(CuboidQuantity.Area.ordinal()));
		f.addToken(" = ");
		f.addToken(math.ExprTags.fractionStart);
		// IfNotNaturalOrPI is the mode given to a where it is squared, while the plain products
		// use IfNotSimpleOrRoot.
		f.addTokenWith(math.ExprTags.counterStart, CuboidQuantity.SideLength.ordinal(), math.FormatSpan.FormatMode.IfNotNaturalOrPI);
		f.addToken(math.ExprTags.powStart);
		f.addToken("2");
		f.addToken(math.ExprTags.powEnd);
		f.addToken("*");
		f.addToken(math.ExprTags.sqrtStart);
		f.addToken("3");
		f.addToken(math.ExprTags.sqrtEnd);
		f.addToken(math.ExprTags.counterEnd);
		f.addToken(math.ExprTags.denominatorStart);
		f.addToken("2");
		f.addToken(math.ExprTags.denominatorEnd);
		f.addToken(math.ExprTags.fractionEnd);
		// Second summand: the three lateral faces, written as a chain 3·a·H with one addTokenWith
		// per factor.
		f.addToken(" + ");
		f.addToken("3");
		f.addTokenWith("*", CuboidQuantity.SideLength.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		f.addTokenWith("*", CuboidQuantity.Height.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		HashMap subst = null;
		if (sideNode != null || heightNode != null) {
			subst = new HashMap();
			if (sideNode != null) subst.put(CuboidQuantity.SideLength.ordinal(), sideNode);
			if (heightNode != null) subst.put(CuboidQuantity.Height.ordinal(), heightNode);
		}
		return f.build(subst);
	}
	
	public app.formula.FormatState faceAreaFormula() {
		return faceAreaFormulaWith(null, null);
	}
	
	/**
	 * Spells P₂ = (P − 2·P₁) / 3, which inverts areaFormula for the face area. With P = 2√3 + 30
	 * and P₁ = √3 that is 30/3 = 10. The first node replaces Area and the second replaces
	 * BaseArea.
	 */
	public app.formula.FormatState faceAreaFormulaWith(math.MathNode areaNode, math.MathNode baseAreaNode) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addFromToken(termAt(CuboidQuantity.FaceArea.ordinal()));
		f.addToken(" = ");
		f.addToken(math.ExprTags.fractionStart);
		f.addTokenWith(math.ExprTags.counterStart, CuboidQuantity.Area.ordinal(), math.FormatSpan.FormatMode.NotDisplay);
		f.addToken("-");
		f.addToken("2");
		f.addTokenWith("*", CuboidQuantity.BaseArea.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		f.addToken(math.ExprTags.counterEnd);
		f.addToken(math.ExprTags.denominatorStart);
		f.addToken("3");
		f.addToken(math.ExprTags.denominatorEnd);
		f.addToken(math.ExprTags.fractionEnd);
		HashMap subst = null;
		if (areaNode != null || baseAreaNode != null) {
			subst = new HashMap();
			if (areaNode != null) subst.put(CuboidQuantity.Area.ordinal(), areaNode);
			if (baseAreaNode != null) subst.put(CuboidQuantity.BaseArea.ordinal(), baseAreaNode);
		}
		return f.build(subst);
	}
	
	public app.formula.FormatState heightFormula() {
		return heightFormulaWith(null, null);
	}
	
	/**
	 * Spells H = P/(3a) − a√3/6, which is areaFromSideFormula solved for H. Example: P = 2√3 + 30,
	 * a = 2 gives (2√3 + 30)/6 − 2√3/6 = 5.
	 */
	public app.formula.FormatState heightFormulaWith(math.MathNode areaNode, math.MathNode sideNode) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addFromToken(termAt(CuboidQuantity.Height.ordinal()));
		f.addToken(" = ");
		f.addToken(math.ExprTags.fractionStart);
		f.addTokenWith(math.ExprTags.counterStart, CuboidQuantity.Area.ordinal(), math.FormatSpan.FormatMode.NotDisplay);
		f.addToken(math.ExprTags.counterEnd);
		f.addToken(math.ExprTags.denominatorStart);
		f.addToken("3");
		f.addTokenWith("*", CuboidQuantity.SideLength.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		f.addToken(math.ExprTags.denominatorEnd);
		f.addToken(math.ExprTags.fractionEnd);
		// The second fraction removes the base contribution: 2·(a²√3/4) divided by 3a reduces to
		// a√3/6.
		f.addToken(" - ");
		f.addToken(math.ExprTags.fractionStart);
		f.addTokenWith(math.ExprTags.counterStart, CuboidQuantity.SideLength.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		f.addToken("*");
		f.addToken(math.ExprTags.sqrtStart);
		f.addToken("3");
		f.addToken(math.ExprTags.sqrtEnd);
		f.addToken(math.ExprTags.counterEnd);
		f.addToken(math.ExprTags.denominatorStart);
		f.addToken("6");
		f.addToken(math.ExprTags.denominatorEnd);
		f.addToken(math.ExprTags.fractionEnd);
		HashMap subst = null;
		if (areaNode != null || sideNode != null) {
			subst = new HashMap();
			if (areaNode != null) subst.put(CuboidQuantity.Area.ordinal(), areaNode);
			if (sideNode != null) subst.put(CuboidQuantity.SideLength.ordinal(), sideNode);
		}
		return f.build(subst);
	}
	
	public app.formula.FormatState heightFromVolumeFormula() {
		return heightFromVolumeFormulaWith(null, null);
	}
	
	/**
	 * Spells H = 4V / (a²√3), which is volumeFromSideFormula solved for H. Example: V = 5√3, a = 2
	 * gives 20√3 / (4√3) = 5. The first node replaces Volume and the second replaces SideLength.
	 */
	public app.formula.FormatState heightFromVolumeFormulaWith(math.MathNode volumeNode, math.MathNode sideNode) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addFromToken(termAt(CuboidQuantity.Height.ordinal()));
		f.addToken(" = ");
		f.addToken(math.ExprTags.fractionStart);
		f.addToken(math.ExprTags.counterStart);
		f.addToken("4");
		f.addTokenWith("*", CuboidQuantity.Volume.ordinal(), math.FormatSpan.FormatMode.NotDisplay);
		f.addToken(math.ExprTags.counterEnd);
		// Here SideLength is attached to the denominator-start token, so a² sits under the
		// fraction bar.
		f.addTokenWith(math.ExprTags.denominatorStart, CuboidQuantity.SideLength.ordinal(), math.FormatSpan.FormatMode.IfNotNaturalOrPI);
		f.addToken(math.ExprTags.powStart);
		f.addToken("2");
		f.addToken(math.ExprTags.powEnd);
		f.addToken("*");
		f.addToken(math.ExprTags.sqrtStart);
		f.addToken("3");
		f.addToken(math.ExprTags.sqrtEnd);
		f.addToken(math.ExprTags.denominatorEnd);
		f.addToken(math.ExprTags.fractionEnd);
		HashMap subst = null;
		if (volumeNode != null || sideNode != null) {
			subst = new HashMap();
			if (volumeNode != null) subst.put(CuboidQuantity.Volume.ordinal(), volumeNode);
			if (sideNode != null) subst.put(CuboidQuantity.SideLength.ordinal(), sideNode);
		}
		return f.build(subst);
	}
	
	public app.formula.FormatState sideFromVolumeFormula() {
		return sideFromVolumeFormulaWith(null, null);
	}
	
	/**
	 * Spells a = √(4V√3 / (3H)), from a² = 4V/(√3·H) with the root moved into the numerator.
	 * Example: V = 5√3, H = 5 gives √(60/15) = √4 = 2.
	 */
	public app.formula.FormatState sideFromVolumeFormulaWith(math.MathNode volumeNode, math.MathNode heightNode) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addFromToken(termAt(CuboidQuantity.SideLength.ordinal()));
		f.addToken(" = ");
		// The outer square root opens before the fraction and closes after fractionEnd, so it
		// covers the whole quotient.
		f.addToken(math.ExprTags.sqrtStart);
		f.addToken(math.ExprTags.fractionStart);
		f.addToken(math.ExprTags.counterStart);
		f.addToken("4");
		f.addTokenWith("*", CuboidQuantity.Volume.ordinal(), math.FormatSpan.FormatMode.NotDisplay);
		f.addToken("*");
		f.addToken(math.ExprTags.sqrtStart);
		f.addToken("3");
		f.addToken(math.ExprTags.sqrtEnd);
		f.addToken(math.ExprTags.counterEnd);
		f.addToken(math.ExprTags.denominatorStart);
		f.addToken("3");
		f.addTokenWith("*", CuboidQuantity.Height.ordinal(), math.FormatSpan.FormatMode.NotDisplay);
		f.addToken(math.ExprTags.denominatorEnd);
		f.addToken(math.ExprTags.fractionEnd);
		f.addToken(math.ExprTags.sqrtEnd);
		HashMap subst = null;
		if (volumeNode != null || heightNode != null) {
			subst = new HashMap();
			if (volumeNode != null) subst.put(CuboidQuantity.Volume.ordinal(), volumeNode);
			if (heightNode != null) subst.put(CuboidQuantity.Height.ordinal(), heightNode);
		}
		return f.build(subst);
	}
	
	/**
	 * Delegates with no substitutes; the index picks which quantity the quotient V / x solves for.
	 */
	public app.formula.FormatState formulaFor(int index) {
		return formulaForWith(index, null, null);
	}
	
	/**
	 * Renders index = V / other. For BaseArea with V = 5√3, H = 5 this is P₁ = √3; any other
	 * index, such as Height, gives V / P₁ = 5√3 / √3 = 5. The index is not checked, so any ordinal
	 * gets this shape.
	 */
	public app.formula.FormatState formulaForWith(int index, math.MathNode otherNode, math.MathNode fractionNode) {
		// the divisor is the height when solving for the base area, otherwise the base area
		int otherIndex = (index == CuboidQuantity.BaseArea.ordinal())
				? CuboidQuantity.Height.ordinal()
				: CuboidQuantity.BaseArea.ordinal();
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addFromToken(termAt(index));
		f.addToken(" = ");
		f.addToken(math.ExprTags.fractionStart);
		f.addTokenWith(math.ExprTags.counterStart, CuboidQuantity.Volume.ordinal(), math.FormatSpan.FormatMode.NotDisplay);
		f.addToken(math.ExprTags.counterEnd);
		// The divisor's ordinal is attached to the denominator-start token, so changing otherIndex
		// above also changes which term the second node replaces.
		f.addTokenWith(math.ExprTags.denominatorStart, otherIndex, math.FormatSpan.FormatMode.NotDisplay);
		f.addToken(math.ExprTags.denominatorEnd);
		f.addToken(math.ExprTags.fractionEnd);
		HashMap subst = null;
		// The first node always replaces Volume, while the second is keyed by otherIndex, so it
		// lands on Height or BaseArea depending on the index.
		if (otherNode != null || fractionNode != null) {
			subst = new HashMap();
			if (otherNode != null) subst.put(CuboidQuantity.Volume.ordinal(), otherNode);
			if (fractionNode != null) subst.put(otherIndex, fractionNode);
		}
		return f.build(subst);
	}
	
	public app.formula.FormatState volumeFormula() {
		return volumeFormulaWith(null, null);
	}
	
	/**
	 * Spells V = P₁·H; the BaseArea term is attached to the " = " token itself, so no separate
	 * equals token is added. Example: P₁ = √3, H = 5 gives 5√3.
	 */
	public app.formula.FormatState volumeFormulaWith(math.MathNode baseAreaNode, math.MathNode heightNode) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addFromToken(termAt(CuboidQuantity.Volume.ordinal()));
		f.addTokenWith(" = ", CuboidQuantity.BaseArea.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		f.addTokenWith("*", CuboidQuantity.Height.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		HashMap subst = null;
		if (baseAreaNode != null || heightNode != null) {
			subst = new HashMap();
			if (baseAreaNode != null) subst.put(CuboidQuantity.BaseArea.ordinal(), baseAreaNode);
			if (heightNode != null) subst.put(CuboidQuantity.Height.ordinal(), heightNode);
		}
		return f.build(subst);
	}
	
	public app.formula.FormatState volumeFromSideFormula() {
		return volumeFromSideFormulaWith(null, null);
	}
	
	/**
	 * Spells V = (a²√3 / 4)·H, the base area of an equilateral triangle times the height. Example:
	 * a = 2, H = 5 gives (4√3/4)·5 = 5√3.
	 */
	public app.formula.FormatState volumeFromSideFormulaWith(math.MathNode sideNode, math.MathNode heightNode) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addFromToken(termAt(CuboidQuantity.Volume.ordinal()));
		f.addToken(" = ");
		f.addToken(math.ExprTags.fractionStart);
		f.addTokenWith(math.ExprTags.counterStart, CuboidQuantity.SideLength.ordinal(), math.FormatSpan.FormatMode.IfNotNaturalOrPI);
		f.addToken(math.ExprTags.powStart);
		f.addToken("2");
		f.addToken(math.ExprTags.powEnd);
		f.addToken("*");
		f.addToken(math.ExprTags.sqrtStart);
		f.addToken("3");
		f.addToken(math.ExprTags.sqrtEnd);
		f.addToken(math.ExprTags.counterEnd);
		f.addToken(math.ExprTags.denominatorStart);
		f.addToken("4");
		f.addToken(math.ExprTags.denominatorEnd);
		f.addToken(math.ExprTags.fractionEnd);
		// The height factor comes after fractionEnd, so it multiplies the whole fraction rather
		// than joining its numerator.
		f.addTokenWith("*", CuboidQuantity.Height.ordinal(), math.FormatSpan.FormatMode.IfNotSimpleOrRoot);
		HashMap subst = null;
		if (sideNode != null || heightNode != null) {
			subst = new HashMap();
			if (sideNode != null) subst.put(CuboidQuantity.SideLength.ordinal(), sideNode);
			if (heightNode != null) subst.put(CuboidQuantity.Height.ordinal(), heightNode);
		}
		return f.build(subst);
	}
	
	
}
