/*
 * Builds display formulas for the six measures of a regular pentagon: side, area, perimeter,
 * diagonal, inradius and circumradius. createFormulas declares each measure in an ArgumentTable
 * under its Measure ordinal with a symbol, colour and MeasureKind, and localizedLabels gives a
 * label under the same ordinal. Each formula method starts a fresh math.ExpressionFormatter over
 * the stored model, appends the target's term, " = " and the right-hand side as a token stream,
 * and tags the one input measure by its ordinal. Each one-argument overload may pass a node, which
 * reaches build in a map keyed by that input's ordinal; each no-argument overload passes null.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.ExpressionFormatter;
import app.formula.MeasureKind;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.FormatSpan;
import math.MathNode;

/**
 * Provides math.ExpressionFormatter-driven formulas for the regular pentagon.
 */
public class PentagonFormulas extends ExpressionFormatter {


  /**
   * Stores the argument table in the inherited model field, which every formula method hands to
   * its new math.ExpressionFormatter, and keeps the given map in the inherited cache field.
   */
  public PentagonFormulas(ArgumentTable args, LinkedHashMap mnCache) {
    super();
    model = args;
    cache = mnCache;
  }

  /**
   * Localized labels of the pentagon measures, keyed by measure ordinal.
   */
  public static LinkedHashMap<Integer, String> localizedLabels() {
    // A LinkedHashMap keeps insertion order, so iteration yields Side, Area, Perimeter, Diagonal,
    // Inradius, Circumradius; the keys are the same ordinals createFormulas uses, so a label and a
    // declared measure pair up by key.
    LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
    labels.put(Measure.Side.ordinal(), Messages.get("Bok"));
    labels.put(Measure.Area.ordinal(), Messages.get("Pole"));
    labels.put(Measure.Perimeter.ordinal(), Messages.get("Obwód"));
    labels.put(Measure.Diagonal.ordinal(), Messages.get("Przekątna"));
    labels.put(Measure.Inradius.ordinal(), Messages.get("Promień okręgu wpisanego"));
    labels.put(Measure.Circumradius.ordinal(), Messages.get("Promień okręgu opisanego"));
    return labels;
  }

  /*
   * Creates and returns a table that declares all measures
   * needed for the formulas.
   */
  public static ArgumentTable createFormulas() {
    // Each measure is registered under its Measure ordinal, the same int every formula method
    // later passes to termAt and addTokenWith, so reordering the Measure constants shifts every
    // key at once.
    ArgumentTable table = new ArgumentTable();
    table.putTokensWithDefault(Measure.Side.ordinal(), new String[]{Messages.get("a")}, ColorPalette.orangeColor(),
            MeasureKind.Side);
    table.putTokensWithDefault(Measure.Area.ordinal(), new String[]{Messages.get("P")}, ColorPalette.redColor(),
            MeasureKind.Area);
    table.putTokensWithDefault(Measure.Perimeter.ordinal(), new String[]{Messages.get("Obw")}, ColorPalette.redFallbackColor(),
        MeasureKind.Area);
    table.putTokensWithDefault(Measure.Diagonal.ordinal(), new String[]{Messages.get("d")}, ColorPalette.defaultBlueColor(),
        MeasureKind.Side);
    // The inradius and circumradius symbols are literal strings rather than Messages lookups, so
    // they stay the same in every language.
    table.putTokensWithDefault(Measure.Inradius.ordinal(), new String[]{"r"}, ColorPalette.defaultOrangeColor(),
              MeasureKind.Side);
    table.putTokensWithDefault(Measure.Circumradius.ordinal(), new String[]{"R"}, ColorPalette.defaultOrangeColor(),
              MeasureKind.Side);
    return table;
  }

  /** area = ( sqrt( 5*(5+2*sqrt(5)) ) / 4 ) * (a^2). */
  public FormatState areaFromSide() {
    // Like every no-argument overload below, this passes null, so build receives a null map.
    return areaFromSide(null);
  }

  /** area = ( sqrt( 5*(5+2*sqrt(5)) ) / 4 ) * (a^2). */
  public FormatState areaFromSide(MathNode substituteMn) {
    // Worked example: a = 2 gives 4 * sqrt(25 + 10 * 2.236) / 4 = sqrt(47.36) ≈ 6.882. This is the
    // same value as sqrt(5*(5+2*sqrt5))/4 * a² in the Javadoc, with the 4 folded into the root.
    int varSymbol_1 = Measure.Side.ordinal();
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(Measure.Area.ordinal()));
    formatter.addToken( " = ");
    // Tokens are appended in reading order, and the tags must pair and nest: fractionStart
    // encloses counterStart…counterEnd and denominatorStart…denominatorEnd before fractionEnd. A
    // missing or swapped tag changes the structure build produces.
    formatter.addToken(ExprTags.fractionStart);
    // The side ordinal rides on the counterStart tag, which ties the measure to the numerator's
    // first position, where a² appears.
    formatter.addTokenWith(ExprTags.counterStart, varSymbol_1, FormatSpan.FormatMode.IfNotNaturalOrPI);
    formatter.addToken(ExprTags.powStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.powEnd);
    formatter.addToken("*");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("25");
    formatter.addToken("+");
    formatter.addToken("10");
    // This root opens inside the outer one, so its sqrtEnd must come before the outer sqrtEnd two
    // tokens later.
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("4");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);
    // The map stays null unless a node is given; when one is, its only key is the side ordinal,
    // the same one attached at counterStart.
    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(varSymbol_1, substituteMn);
    }
    return formatter.build(map);
  }

  /** R = r*(sqrt(5)-1). */
  public FormatState circumradiusFromInradius() {
    return circumradiusFromInradius(null);
  }

  /** R = r*(sqrt(5)-1). */
  public FormatState circumradiusFromInradius(MathNode substituteMn) {
    // No fraction here. Example: r ≈ 0.688 gives 0.688 * (2.236 − 1) ≈ 0.851, the circumradius of
    // a unit-side pentagon.
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(Measure.Circumradius.ordinal()));
    int sym_r = Measure.Inradius.ordinal();
            // The inradius ordinal is attached to the " = " token itself, so the input measure
            // sits right after the equals sign and before "*".
            formatter.addTokenWith(" = ", sym_r, FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken("*");
    formatter.addToken("(");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken("-");
    formatter.addToken("1");
    formatter.addToken(")");

    // Keyed by the inradius ordinal, not the circumradius one, because the node replaces the
    // input.
    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(sym_r, substituteMn);
    }
    return formatter.build(map);
  }

  /** radius_c = a* sqrt(50+10*sqrt(5))/10. */
  public FormatState circumradiusFromSide() {
    return circumradiusFromSide(null);
  }

  /** radius_c = a* sqrt(50+10*sqrt(5))/10. */
  public FormatState circumradiusFromSide(MathNode substituteMn) {
    // Example: a = 1 gives sqrt(50 + 22.36) / 10 = sqrt(72.36) / 10 ≈ 0.851, which matches the
    // value from circumradiusFromInradius.
    int sym_a = Measure.Side.ordinal();
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(Measure.Circumradius.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    formatter.addTokenWith(ExprTags.counterStart, sym_a, FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken("*");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("50");
    formatter.addToken("+");
    formatter.addToken("10");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("10");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(sym_a, substituteMn);
    }
    return formatter.build(map);
  }

  /** diagonals: d = a * (1+sqrt5)/2. */
  public FormatState diagonalFromSide() {
    return diagonalFromSide(null);
  }

  /** diagonals: d = a * (1+sqrt5)/2. */
  public FormatState diagonalFromSide(MathNode substituteMn) {
    // Example: a = 2 gives 2 * (2.236 + 1) / 2 ≈ 3.236. The diagonal is the side times (1 +
    // sqrt5)/2, about 1.618.
    int sym_a = Measure.Side.ordinal();
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(Measure.Diagonal.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    formatter.addTokenWith(ExprTags.counterStart, sym_a, FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken("*");
    formatter.addToken("(");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken("+");
    formatter.addToken("1");
    formatter.addToken(")");
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(sym_a, substituteMn);
    }
    return formatter.build(map);
  }

  /** r = R*(1+sqrt(5))/4. */
  public FormatState inradiusFromCircumradius() {
    return inradiusFromCircumradius(null);
  }

  /** r = R*(1+sqrt(5))/4. */
  public FormatState inradiusFromCircumradius(MathNode substituteMn) {
    // Example: R ≈ 0.851 gives 0.851 * 3.236 / 4 ≈ 0.688, undoing circumradiusFromInradius.
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(Measure.Inradius.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    // Declared after the target term but before the counter tag that carries it; only its use as
    // the key at addTokenWith and in the map matters.
    int sym_R = Measure.Circumradius.ordinal();
    formatter.addTokenWith(ExprTags.counterStart, sym_R, FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken("*");
    formatter.addToken("(");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken("+");
    formatter.addToken("1");
    formatter.addToken(")");
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("4");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(sym_R, substituteMn);
    }
    return formatter.build(map);
  }

  /** radius_e = (1/10)*a*sqrt(25+10*sqrt(5)). */
  public FormatState inradiusFromSide() {
    return inradiusFromSide(null);
  }

  /** radius_e = (1/10)*a*sqrt(25+10*sqrt(5)). */
  public FormatState inradiusFromSide(MathNode substituteMn) {
    // Same radicand, sqrt(25 + 10*sqrt5), as areaFromSide, over 10 instead of 4. Example: a = 1
    // gives sqrt(47.36) / 10 ≈ 0.688.
    int sym_a = Measure.Side.ordinal();
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(Measure.Inradius.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    formatter.addTokenWith(ExprTags.counterStart, sym_a, FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken("*");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("25");
    formatter.addToken("+");
    formatter.addToken("10");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("10");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(sym_a, substituteMn);
    }
    return formatter.build(map);
  }

  /** perimeter: obw = 5*a. */
  public FormatState perimeterFromSide() {
    return perimeterFromSide(null);
  }

  /** perimeter: obw = 5*a. */
  public FormatState perimeterFromSide(MathNode substituteMn) {
    // Example: a = 2 gives 5 * 2 = 10.
    int sym_a = Measure.Side.ordinal();
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(Measure.Perimeter.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken("5");
    // The side ordinal is attached to the "*" token, so no separate token is appended for the side
    // after it.
    formatter.addTokenWith("*", sym_a, FormatSpan.FormatMode.IfNotSimpleOrRoot);

    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(sym_a, substituteMn);
    }
    return formatter.build(map);
  }

  /** Side of the pentagon from the area. */
  public FormatState sideFromArea() {
    return sideFromArea(null);
  }

  /** Side of the pentagon from the area. */
  public FormatState sideFromArea(MathNode substituteMn) {
    // Inverts areaFromSide: the whole right side sits under one root holding the fraction 4·A over
    // sqrt(25 + 10*sqrt5). Example: A ≈ 6.882 gives sqrt(27.53 / 6.882) = sqrt(4) = 2.
    int sym_a = Measure.Side.ordinal();
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(sym_a));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken(ExprTags.fractionStart);
    formatter.addToken(ExprTags.counterStart);
    formatter.addToken("4");
    int sym_A = Measure.Area.ordinal();
    // The area ordinal rides on the "*" token after "4", which forms the numerator 4·A.
    formatter.addTokenWith("*" , sym_A, FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("25");
    formatter.addToken("+");
    formatter.addToken("10");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);
    formatter.addToken(ExprTags.sqrtEnd);

    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      // Keyed by the area ordinal, the input, although the target term was taken from the side
      // ordinal.
      map.put(sym_A, substituteMn);
    }
    return formatter.build(map);
  }

  /** Side of the pentagon from the circumradius. */
  public FormatState sideFromCircumradius() {
    return sideFromCircumradius(null);
  }

  /** Side of the pentagon from the circumradius. */
  public FormatState sideFromCircumradius(MathNode substituteMn) {
    // Builds (R · sqrt(2(5 − sqrt5))) / 2. Example: R ≈ 0.851 gives 0.851 * sqrt(5.528) / 2 ≈
    // 0.851 * 2.351 / 2 ≈ 1.0.
    int sym_a = Measure.Side.ordinal();
    int sym_R = Measure.Circumradius.ordinal();

    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(sym_a));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    // The circumradius ordinal is attached with NotDisplay, unlike most inputs here, and no "*"
    // token follows it before the root.
    formatter.addTokenWith(ExprTags.counterStart, sym_R, FormatSpan.FormatMode.NotDisplay);
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("2");
    formatter.addToken("(");
    formatter.addToken("5");
    formatter.addToken("-");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(")");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(sym_R, substituteMn);
    }
    return formatter.build(map);
  }

  /** Side of the pentagon from the diagonal. */
  public FormatState sideFromDiagonal() {
    return sideFromDiagonal(null);
  }

  /** Side of the pentagon from the diagonal. */
  public FormatState sideFromDiagonal(MathNode substituteMn) {
    // Inverts diagonalFromSide by multiplying by (sqrt5 − 1)/2 instead of dividing by (1 +
    // sqrt5)/2. Example: d ≈ 3.236 gives 3.236 * 1.236 / 2 ≈ 2.0.
    int sym_a = Measure.Side.ordinal();
    int sym_d = Measure.Diagonal.ordinal();

    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(sym_a));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    formatter.addTokenWith(ExprTags.counterStart, sym_d, FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken("*");
    formatter.addToken("(");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken("-");
    formatter.addToken("1");
    formatter.addToken(")");
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(sym_d, substituteMn);
    }
    return formatter.build(map);
  }

  /** Side of the pentagon from the inradius. */
  public FormatState sideFromInradius() {
    return sideFromInradius(null);
  }

  /** Side of the pentagon from the inradius. */
  public FormatState sideFromInradius(MathNode substituteMn) {
    // Builds 2 · r · sqrt(5 − 2·sqrt5) with no fraction. Example: r ≈ 0.688 gives 1.376 *
    // sqrt(0.528) ≈ 1.376 * 0.727 ≈ 1.0.
    int sym_a = Measure.Side.ordinal();
    int sym_r = Measure.Inradius.ordinal();

    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(sym_a));
    formatter.addToken(" = ");
    formatter.addToken("2");
    // The inradius ordinal rides on the first "*", and the second "*" on the next line joins r to
    // the root.
    formatter.addTokenWith("*", sym_r, FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken("*");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken("-");
    formatter.addToken("2");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.sqrtEnd);

    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(sym_r, substituteMn);
    }
    return formatter.build(map);
  }

  /** Side of the pentagon from the perimeter. */
  public FormatState sideFromPerimeter() {
    return sideFromPerimeter(null);
  }

  /** Side of the pentagon from the perimeter. */
  public FormatState sideFromPerimeter(MathNode substituteMn) {

    // Inverts perimeterFromSide. Example: perimeter 10 gives 10 / 5 = 2.
    int sym_a = Measure.Side.ordinal();
    int sym_obw = Measure.Perimeter.ordinal();

    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(sym_a));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    // The numerator has only this tag, which carries the perimeter ordinal in NotDisplay mode,
    // followed directly by counterEnd.
    formatter.addTokenWith(ExprTags.counterStart, sym_obw, FormatSpan.FormatMode.NotDisplay);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("5");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);

    // Keyed by the perimeter ordinal, matching the tag in the numerator.
    HashMap<Integer, MathNode> map = null;
    if(substituteMn != null) {
      map = new HashMap<Integer, MathNode>();
      map.put(sym_obw, substituteMn);
    }
    return formatter.build(map);
  }

  /**
   * A quantity's symbol equal to its value, as a line of the steps.
   */
  public String[] formulaFor(int i, MathNode value) {
    // Passes the measure ordinal and node straight to the inherited formatTerm and returns its
    // lines unchanged; i should be a Measure ordinal used as a key in createFormulas.
    return formatTerm(i, value);
  }
}
