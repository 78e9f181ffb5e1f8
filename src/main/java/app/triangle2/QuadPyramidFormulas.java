/*
 * Builds the display names, symbols and step-by-step formula lines for a pyramid with a square
 * base, all keyed by QuadPyramidQuantity ordinals. The two static factories produce the translated
 * labels and an ArgumentTable of symbols, colours and measure kinds. An instance holds such a
 * table plus a map of strings and renders formulas against them. Each formula method starts with
 * the target quantity's term from termAt, then appends text, fraction, root and power tags to an
 * ExpressionBuilder, tying each operand to its ordinal. Each ...With variant takes optional
 * MathNode replacements for those operands, collects them by ordinal and hands them to build; the
 * plain variant passes none.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import i18n.Messages;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan;
import math.MathNode;

/**
 * Every formula method creates its own ExpressionBuilder over model and its own replacement map,
 * so the formula methods here share no mutable state and can be called in any order.
 */
public class QuadPyramidFormulas extends ExpressionFormatter {
  /**
   * Keeps the given references in inherited fields as they are, so later changes to the table or
   * map are seen by this instance.
   */
  public QuadPyramidFormulas(ArgumentTable model, LinkedHashMap<Integer, String> cache) {
    this.model = model;
    this.cache = cache;
  }

  /**
   * Returns a new map on each call, so callers may alter it; iteration follows insertion order,
   * not ordinal order, so SideLength, Height, Volume and Area come first although Volume's ordinal
   * is 7.
   */
  public static LinkedHashMap<Integer, String> buildLabels(){
    LinkedHashMap<Integer, String> input = new LinkedHashMap<>();
    input.put(QuadPyramidQuantity.SideLength.ordinal(), Messages.translate("Krawędź podstawy"));
    input.put(QuadPyramidQuantity.Height.ordinal(), Messages.translate("Wysokość"));
    input.put(QuadPyramidQuantity.Volume.ordinal(), Messages.translate("Objętość"));
    input.put(QuadPyramidQuantity.Area.ordinal(), Messages.translate("Pole powierzchni"));
    input.put(QuadPyramidQuantity.BaseArea.ordinal(), Messages.translate("Pole podstawy"));
    input.put(QuadPyramidQuantity.FaceArea.ordinal(), Messages.translate("Pole ściany bocznej"));
    input.put(QuadPyramidQuantity.LateralEdge.ordinal(), Messages.translate("Krawędź boczna"));
    input.put(QuadPyramidQuantity.LateralHeight.ordinal(), Messages.translate("Wysokość ściany bocznej"));
    input.put(QuadPyramidQuantity.BaseDiagonal.ordinal(), Messages.translate("Przekątna podstawy"));
    input.put(QuadPyramidQuantity.BasePerimeter.ordinal(), Messages.translate("Obwód podstawy"));
    input.put(QuadPyramidQuantity.AreaCrossSection.ordinal(), Messages.translate("Pole przekroju") + " I");
    input.put(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal(), Messages.translate("Pole przekroju") + " II");
    // The six angle labels run in the same order as their Greek symbols α to ζ in buildQuantities.
    input.put(QuadPyramidQuantity.AngleApex.ordinal(), Messages.translate("Kąt między wysokościami przeciwległych ścian bocznych"));
    input.put(QuadPyramidQuantity.AngleCrossSection.ordinal(), Messages.translate("Kąt między wysokością ściany bocznej a podstawą"));
    input.put(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal(), Messages.translate("Kąt między krawędzią boczną a krawędzią podstawy"));
    input.put(QuadPyramidQuantity.AngleLateralEdges.ordinal(), Messages.translate("Kąt między krawędziami bocznymi"));
    input.put(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal(), Messages.translate("Kąt między krawędzią boczną a podstawą"));
    input.put(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal(), Messages.translate("Kąt między przeciwległymi krawędziami bocznymi"));

    return input;
  }

  /**
   * Builds a fresh table giving each of the 18 QuadPyramidQuantity constants one symbol, a colour
   * and a MeasureKind, using the same ordinals that the formula methods pass to termAt and
   * addTokenWith.
   */
  public static ArgumentTable buildQuantities(){
    ArgumentTable f = new ArgumentTable();
    // Symbols pass through Messages.translate just like the labels, so the letters shown in
    // formulas come from the same translation lookup.
    f.putTokensWithDefault(QuadPyramidQuantity.SideLength.ordinal(),
        new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
    f.putTokensWithDefault(QuadPyramidQuantity.Height.ordinal(),
        new String[]{Messages.translate("H")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
    f.putTokensWithDefault(QuadPyramidQuantity.Volume.ordinal(),
        new String[]{Messages.translate("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
    f.putTokensWithDefault(QuadPyramidQuantity.Area.ordinal(),
        new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
    // P₁ and P₂ are the symbols that baseAreaFormulaWith, areaFormulaWith and faceAreaFormulaWith
    // combine, so their formulas read as relations between P, P₁ and P₂.
    f.putTokensWithDefault(QuadPyramidQuantity.BaseArea.ordinal(),
        new String[]{Messages.translate("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
    f.putTokensWithDefault(QuadPyramidQuantity.FaceArea.ordinal(),
        new String[]{Messages.translate("P₂")}, ColorPalette.redColor(), MeasureKind.Area);
    f.putTokensWithDefault(QuadPyramidQuantity.LateralEdge.ordinal(),
        new String[]{Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
    f.putTokensWithDefault(QuadPyramidQuantity.LateralHeight.ordinal(),
        new String[]{Messages.translate("h₁")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
    f.putTokensWithDefault(QuadPyramidQuantity.BaseDiagonal.ordinal(),
        new String[]{Messages.translate("d")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
    f.putTokensWithDefault(QuadPyramidQuantity.BasePerimeter.ordinal(),
        new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
    f.putTokensWithDefault(QuadPyramidQuantity.AreaCrossSection.ordinal(),
        new String[]{Messages.translate("P₃")}, ColorPalette.redColor(), MeasureKind.Area);
    f.putTokensWithDefault(QuadPyramidQuantity.AreaCrossSectionByEdges.ordinal(),
        new String[]{Messages.translate("P₄")}, ColorPalette.redColor(), MeasureKind.Area);
    f.putTokensWithDefault(QuadPyramidQuantity.AngleApex.ordinal(),
        new String[]{Messages.translate("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
    f.putTokensWithDefault(QuadPyramidQuantity.AngleCrossSection.ordinal(),
        new String[]{Messages.translate("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
    f.putTokensWithDefault(QuadPyramidQuantity.AngleBaseAndLateralEdges.ordinal(),
        new String[]{Messages.translate("γ")}, ColorPalette.violetColor(), MeasureKind.Angle);
    f.putTokensWithDefault(QuadPyramidQuantity.AngleLateralEdges.ordinal(),
        new String[]{Messages.translate("δ")}, ColorPalette.violetColor(), MeasureKind.Angle);
    f.putTokensWithDefault(QuadPyramidQuantity.AngleLateralEdgeAndBase.ordinal(),
        new String[]{Messages.translate("ε")}, ColorPalette.violetColor(), MeasureKind.Angle);
    f.putTokensWithDefault(QuadPyramidQuantity.AngleOppositeLateralEdges.ordinal(),
        new String[]{Messages.translate("ζ")}, ColorPalette.violetColor(), MeasureKind.Angle);

    return f;
  }

  /**
   * Passes no replacements, so build receives a null map.
   */
  public FormatState baseAreaFormula() { return baseAreaFormulaWith(null, null); }
  /**
   * Writes P₁ = P − 4·P₂; for a base edge of 6 and height of 4, P = 96 and P₂ = 15 give 96 − 60 =
   * 36. The first argument replaces Area and the second FaceArea, and either may be null on its
   * own.
   */
  public FormatState baseAreaFormulaWith(MathNode replacementPA, MathNode replacementPF) {
    ExpressionBuilder input = new ExpressionBuilder(model);
    input.addFromToken(termAt(QuadPyramidQuantity.BaseArea.ordinal()));
    // The Area operand rides on the " = " token instead of a token of its own; FaceArea likewise
    // rides on the "*" after the literal 4.
    input.addTokenWith(" = ", QuadPyramidQuantity.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
    input.addToken("-");
    input.addToken("4");
    input.addTokenWith("*", QuadPyramidQuantity.FaceArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

    // The map exists only when at least one replacement is given, so with none build gets null
    // rather than an empty map; when created it holds just the non-null arguments under their
    // ordinals.
    HashMap<Integer,  MathNode> map = (replacementPA != null || replacementPF != null)
      ? new HashMap<>() : null;
    if(replacementPA != null) map.put(QuadPyramidQuantity.Area.ordinal(), replacementPA);
    if(replacementPF != null) map.put(QuadPyramidQuantity.FaceArea.ordinal(), replacementPF);

    return input.build(map);
  }

  public FormatState areaFormula() { return areaFormulaWith(null, null); }

  /**
   * Writes P = P₁ + 4·P₂, the rearrangement of baseAreaFormulaWith; P₁ = 36 and P₂ = 15 give 36 +
   * 60 = 96. The replacement keys, BaseArea and FaceArea, match the ordinals attached to the " = "
   * and "*" tokens.
   */
  public FormatState areaFormulaWith(MathNode replacementP1, MathNode replacementPF) {
    ExpressionBuilder input = new ExpressionBuilder(model);
    input.addFromToken(termAt(QuadPyramidQuantity.Area.ordinal()));
    input.addTokenWith(" = ", QuadPyramidQuantity.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
    input.addToken("+");
    input.addToken("4");
    input.addTokenWith("*", QuadPyramidQuantity.FaceArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

    HashMap<Integer,  MathNode> map = (replacementP1 != null || replacementPF != null)
      ? new HashMap<>() : null;
    if(replacementP1 != null) map.put(QuadPyramidQuantity.BaseArea.ordinal(), replacementP1);
    if(replacementPF != null) map.put(QuadPyramidQuantity.FaceArea.ordinal(), replacementPF);

    return input.build(map);
  }

  public FormatState faceAreaFormula() { return faceAreaFormulaWith(null, null); }
  /**
   * Writes P₂ = (P − P₁) / 4 as a fraction whose numerator opens with the Area ordinal and whose
   * denominator is the literal 4; P = 96 and P₁ = 36 give 60 / 4 = 15. The first parameter
   * replaces Area and the second BaseArea.
   */
  public FormatState faceAreaFormulaWith(MathNode replacementPA, MathNode replacementP1) {
    ExpressionBuilder input = new ExpressionBuilder(model);
    input.addFromToken(termAt(QuadPyramidQuantity.FaceArea.ordinal()));
    input.addToken(" = ");
    // Tags nest strictly: counterStart…counterEnd, then denominatorStart…denominatorEnd, all
    // inside fractionStart…fractionEnd; every fraction below keeps this shape.
    input.addToken(ExprTags.fractionStart);
    input.addTokenWith(ExprTags.counterStart, QuadPyramidQuantity.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
    input.addTokenWith("-", QuadPyramidQuantity.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
    input.addToken(ExprTags.counterEnd);
    input.addToken(ExprTags.denominatorStart);
    input.addToken("4");
    input.addToken(ExprTags.denominatorEnd);
    input.addToken(ExprTags.fractionEnd);

    HashMap<Integer,  MathNode> map = (replacementPA != null || replacementP1 != null)
      ? new HashMap<>() : null;
    if(replacementPA != null) map.put(QuadPyramidQuantity.Area.ordinal(), replacementPA);
    if(replacementP1 != null) map.put(QuadPyramidQuantity.BaseArea.ordinal(), replacementP1);

    return input.build(map);
  }

  public FormatState heightFormula() { return heightFormulaWith(null, null); }
  /**
   * Writes H = 3V / a²; V = 48 and a = 6 give 144 / 36 = 4. The first parameter replaces Volume
   * and the second SideLength.
   */
  public FormatState heightFormulaWith(MathNode replacementV, MathNode replacementA) {
    ExpressionBuilder input = new ExpressionBuilder(model);
    input.addFromToken(termAt(QuadPyramidQuantity.Height.ordinal()));
    input.addToken(" = ");
    input.addToken(ExprTags.fractionStart);
    input.addToken(ExprTags.counterStart);
    input.addToken("3");
    input.addTokenWith("*", QuadPyramidQuantity.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
    input.addToken(ExprTags.counterEnd);
    // The side length is attached to the denominator opener and followed by power tags holding 2,
    // so it appears as a²; both places where an operand is squared use IfNotNaturalOrPI rather
    // than IfNotSimpleOrRoot.
    input.addTokenWith(ExprTags.denominatorStart, QuadPyramidQuantity.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
    input.addToken(ExprTags.powStart);
    input.addToken("2");
    input.addToken(ExprTags.powEnd);
    input.addToken(ExprTags.denominatorEnd);
    input.addToken(ExprTags.fractionEnd);

    HashMap<Integer,  MathNode> map = (replacementV != null || replacementA != null)
      ? new HashMap<>() : null;

    if(replacementV != null) map.put(QuadPyramidQuantity.Volume.ordinal(), replacementV);
    if(replacementA != null) map.put(QuadPyramidQuantity.SideLength.ordinal(), replacementA);

    return input.build(map);
  }

  public FormatState sideLengthFormula() { return sideLengthFormulaWith(null, null); }
  /**
   * Writes a = √(3V / H); V = 48 and H = 4 give √36 = 6, which is heightFormulaWith solved for the
   * side.
   */
  public FormatState sideLengthFormulaWith(MathNode replacementV, MathNode replacementH) {
    ExpressionBuilder input = new ExpressionBuilder(model);
    input.addFromToken(termAt(QuadPyramidQuantity.SideLength.ordinal()));
    input.addToken(" = ");
    // The root opens before fractionStart and closes after fractionEnd, so it covers numerator and
    // denominator together.
    input.addToken(ExprTags.sqrtStart);
    input.addToken(ExprTags.fractionStart);
    input.addToken(ExprTags.counterStart);
    input.addToken("3");
    input.addTokenWith("*", QuadPyramidQuantity.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
    input.addToken(ExprTags.counterEnd);
    input.addTokenWith(ExprTags.denominatorStart, QuadPyramidQuantity.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
    input.addToken(ExprTags.denominatorEnd);
    input.addToken(ExprTags.fractionEnd);
    input.addToken(ExprTags.sqrtEnd);

    HashMap<Integer,  MathNode> map = (replacementV != null || replacementH != null)
      ? new HashMap<>() : null;

    if(replacementV != null) map.put(QuadPyramidQuantity.Volume.ordinal(), replacementV);
    if(replacementH != null) map.put(QuadPyramidQuantity.Height.ordinal(), replacementH);

    return input.build(map);
  }

  public FormatState inverseVolumeFormula(int index) {
    return inverseVolumeFormulaWith(index, null, null);
  }

  /**
   * Writes index = 3V / divisor, where the divisor is Height when index is BaseArea and BaseArea
   * for any other index; with V = 48, index BaseArea gives P₁ = 144 / 4 = 36, and index Height
   * gives H = 144 / 36 = 4. replacementOther is stored under the chosen divisor's ordinal, not
   * under index.
   */
  public FormatState inverseVolumeFormulaWith(int index, MathNode replacementV, MathNode replacementOther) {
    // Base area and height are solved from the volume with the other one as divisor
    int indexB = (index == QuadPyramidQuantity.BaseArea.ordinal())
      ? QuadPyramidQuantity.Height.ordinal()
      : QuadPyramidQuantity.BaseArea.ordinal();
    ExpressionBuilder input = new ExpressionBuilder(model);
    // termAt receives the caller's index unchanged; only the divisor choice depends on it.
    input.addFromToken(termAt(index));
    input.addToken(" = ");
    input.addToken(ExprTags.fractionStart);
    input.addToken(ExprTags.counterStart);
    input.addToken("3");
    input.addTokenWith("*", QuadPyramidQuantity.Volume.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
    input.addToken(ExprTags.counterEnd);
    input.addTokenWith(ExprTags.denominatorStart, indexB, FormatSpan.FormatMode.NotDisplay);
    input.addToken(ExprTags.denominatorEnd);
    input.addToken(ExprTags.fractionEnd);

    HashMap<Integer,  MathNode> map = (replacementV != null  || replacementOther != null)
      ? new HashMap<>() : null;

    if(replacementV != null) map.put(QuadPyramidQuantity.Volume.ordinal(), replacementV);
    if(replacementOther != null) map.put(indexB, replacementOther);

    return input.build(map);
  }

  public FormatState baseAreaVolumeFormula() { return baseAreaVolumeFormulaWith(null, null); }

  /**
   * Writes V = P₁·H / 3; P₁ = 36 and H = 4 give 144 / 3 = 48. The first parameter replaces
   * BaseArea and the second Height.
   */
  public FormatState baseAreaVolumeFormulaWith(MathNode replacementP1, MathNode replacementH) {
    ExpressionBuilder input = new ExpressionBuilder(model);
    input.addFromToken(termAt(QuadPyramidQuantity.Volume.ordinal()));
    input.addToken(" = ");
    input.addToken(ExprTags.fractionStart);
    // Both numerator operands carry their ordinals: BaseArea on counterStart and Height on the "*"
    // that joins them.
    input.addTokenWith(ExprTags.counterStart, QuadPyramidQuantity.BaseArea.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
    input.addTokenWith("*", QuadPyramidQuantity.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
    input.addToken(ExprTags.counterEnd);
    input.addToken(ExprTags.denominatorStart);
    input.addToken("3");
    input.addToken(ExprTags.denominatorEnd);
    input.addToken(ExprTags.fractionEnd);

    HashMap<Integer,  MathNode> map = (replacementP1 != null || replacementH != null)
      ? new HashMap<>() : null;

    if(replacementP1 != null) map.put(QuadPyramidQuantity.BaseArea.ordinal(), replacementP1);
    if(replacementH != null) map.put(QuadPyramidQuantity.Height.ordinal(), replacementH);

    return input.build(map);
  }

  public FormatState sideVolumeFormula() { return sideVolumeFormulaWith(null, null); }
  /**
   * Writes V = a²·H / 3, the same shape as baseAreaVolumeFormulaWith but with the base written as
   * a squared side; a = 6 and H = 4 give 36·4 / 3 = 48. heightFormulaWith and
   * sideLengthFormulaWith are this relation solved for H and a.
   */
  public FormatState sideVolumeFormulaWith(MathNode replacementA, MathNode replacementH) {
    ExpressionBuilder input = new ExpressionBuilder(model);
    input.addFromToken(termAt(QuadPyramidQuantity.Volume.ordinal()));
    input.addToken(" = ");
    input.addToken(ExprTags.fractionStart);
    input.addTokenWith(ExprTags.counterStart, QuadPyramidQuantity.SideLength.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
    input.addToken(ExprTags.powStart);
    input.addToken("2");
    input.addToken(ExprTags.powEnd);
    input.addTokenWith("*", QuadPyramidQuantity.Height.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
    input.addToken(ExprTags.counterEnd);
    input.addToken(ExprTags.denominatorStart);
    input.addToken("3");
    input.addToken(ExprTags.denominatorEnd);
    input.addToken(ExprTags.fractionEnd);

    HashMap<Integer,  MathNode> map = (replacementA != null || replacementH != null)
      ? new HashMap<>() : null;

    if(replacementA != null) map.put(QuadPyramidQuantity.SideLength.ordinal(), replacementA);
    if(replacementH != null) map.put(QuadPyramidQuantity.Height.ordinal(), replacementH);

    return input.build(map);
  }

  /**
   * A quantity's symbol equal to its value, as a line of the steps.
   */
  public String[] formulaFor(int i, MathNode value) {
    // Hands index and node straight to the inherited formatTerm; unlike the formula methods, it
    // builds no ExpressionBuilder and no replacement map.
    return formatTerm(i, value);
  }
}
