/*
 * Builds display formulas for a square's side, diagonal, area, perimeter and the radii of its
 * inscribed and circumscribed circles. buildTable registers each quantity's symbol, color and
 * measure kind under its SquareQuantity ordinal. labels maps those same ordinals to translated
 * names. The formula methods use the ordinals to look up terms in the table given to the
 * constructor. Each formula is a token sequence in an ExpressionBuilder, rendered by build with at
 * most one known value substituted. Fixed formulas are built once and kept in fields, while the
 * radius and half formulas depend on a parameter and are rebuilt on every call.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan;
import math.MathNode;
import i18n.Messages;

/**
 * Relies on the inherited model, cache, termAt and formatTerm members, so a constructor must set
 * model before any formula is requested.
 */
public class SquareFormulas extends ExpressionFormatter {

  /**
   * Cached builders, each null until its formula method first runs. After that the same token
   * sequence is reused, and only the substituted value changes between calls.
   */
  ExpressionBuilder areaBySide;
  ExpressionBuilder areaByDiagonal;
  ExpressionBuilder perimeterBySide;
  ExpressionBuilder diagonalBySide;

  /**
   * The inverse formulas, which express the side from another quantity, are cached the same way.
   */
  ExpressionBuilder sideByDiagonal;
  ExpressionBuilder sideByArea;
  ExpressionBuilder sideByPerimeter;

  public SquareFormulas(ArgumentTable model) {
    this.model = model;
  }

  /**
   * Insertion order fixes iteration order, so callers see side, diagonal, area, perimeter,
   * inradius, circumradius in that sequence. Keys are enum ordinals, so reordering SquareQuantity
   * changes the keys but not this order.
   */
  public static LinkedHashMap labels() {
    LinkedHashMap<Integer, String> ret = new LinkedHashMap<>();
    ret.put(SquareQuantity.Side.ordinal(), Messages.translate("Bok"));
    ret.put(SquareQuantity.Diagonal.ordinal(), Messages.translate("Przekątna"));
    ret.put(SquareQuantity.Area.ordinal(), Messages.translate("Pole"));
    ret.put(SquareQuantity.Perimeter.ordinal(), Messages.translate("Obwód"));
    ret.put(SquareQuantity.Inradius.ordinal(), Messages.translate("Promień okręgu wpisanego"));
    ret.put(SquareQuantity.Circumradius.ordinal(), Messages.translate("Promień okręgu opisanego"));
    return ret;
  }

  /**
   * Creates a new table on each call. Symbols for side, diagonal, area and perimeter go through
   * translation, while the two radius symbols are fixed.
   */
  public static ArgumentTable buildTable() {
    ArgumentTable model = new ArgumentTable();
    model.putTokensWithDefault(SquareQuantity.Side.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
    model.putTokensWithDefault(SquareQuantity.Diagonal.ordinal(), new String[]{Messages.translate("d")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
    model.putTokensWithDefault(SquareQuantity.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
    model.putTokensWithDefault(SquareQuantity.Perimeter.ordinal(), new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(), MeasureKind.Area);

    model.putTokensWithDefault(SquareQuantity.Inradius.ordinal(), new String[]{"r"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
    model.putTokensWithDefault(SquareQuantity.Circumradius.ordinal(), new String[]{"R"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);

    return model;
  }

  public FormatState areaByDiagonalFormula() {
    return areaByDiagonalFormulaWith(null);
  }

  /**
   * Renders area = d^2 / 2, with the squared diagonal in the numerator over 2. With val set, the
   * value is keyed by the diagonal's ordinal, so a diagonal of 6 renders as 6^2 / 2, which is 18.
   */
  public FormatState areaByDiagonalFormulaWith(MathNode val) {
    if (areaByDiagonal == null) {
      areaByDiagonal = new ExpressionBuilder(model);
      areaByDiagonal.addFromToken(termAt(SquareQuantity.Area.ordinal()));
      areaByDiagonal.addToken(" = ");
      areaByDiagonal.addToken(ExprTags.fractionStart);
      areaByDiagonal.addTokenWith(ExprTags.counterStart, SquareQuantity.Diagonal.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
      areaByDiagonal.addToken(ExprTags.powStart);
      areaByDiagonal.addToken("2");
      areaByDiagonal.addToken(ExprTags.powEnd);
      areaByDiagonal.addToken(ExprTags.counterEnd);
      areaByDiagonal.addToken(ExprTags.denominatorStart);
      areaByDiagonal.addToken("2");
      areaByDiagonal.addToken(ExprTags.denominatorEnd);
      areaByDiagonal.addToken(ExprTags.fractionEnd);
    }
    // build receives null when no value is supplied, and a one-entry map otherwise.
    HashMap<Integer, MathNode> vec = null;
    if (val != null) {
      vec = new HashMap<>();
      vec.put(SquareQuantity.Diagonal.ordinal(), val);
    }
    return areaByDiagonal.build(vec);
  }

  public FormatState areaBySideFormula() {
    return areaBySideFormulaWith(null);
  }

  public FormatState areaBySideFormulaWith(MathNode val) {
    if (areaBySide == null) {
      areaBySide = new ExpressionBuilder(model);
      areaBySide.addFromToken(termAt(SquareQuantity.Area.ordinal()));
      // The side is bound to the " = " token, and the exponent tokens that follow square it. A
      // side of 3 renders as 3^2, an area of 9.
      areaBySide.addTokenWith(" = ", SquareQuantity.Side.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
      areaBySide.addToken(ExprTags.powStart);
      areaBySide.addToken("2");
      areaBySide.addToken(ExprTags.powEnd);
    }
    HashMap<Integer, MathNode> vec = null;
    if (val != null) {
      vec = new HashMap<>();
      vec.put(SquareQuantity.Side.ordinal(), val);
    }
    return areaBySide.build(vec);
  }

  public FormatState diagonalBySideFormula() {
    return diagonalBySideFormulaWith(null);
  }

  public FormatState diagonalBySideFormulaWith(MathNode val) {
    if (diagonalBySide == null) {
      diagonalBySide = new ExpressionBuilder(model);
      diagonalBySide.addFromToken(termAt(SquareQuantity.Diagonal.ordinal()));
      // The side is followed by * and the root of 2, so a side of 5 gives a diagonal of 5*sqrt(2).
      diagonalBySide.addTokenWith(" = ", SquareQuantity.Side.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
      diagonalBySide.addToken("*");
      diagonalBySide.addToken(ExprTags.sqrtStart);
      diagonalBySide.addToken("2");
      diagonalBySide.addToken(ExprTags.sqrtEnd);
    }
    HashMap<Integer, MathNode> vec = null;
    if (val != null) {
      vec = new HashMap<>();
      vec.put(SquareQuantity.Side.ordinal(), val);
    }
    return diagonalBySide.build(vec);
  }

  public FormatState perimeterBySideFormula() {
    return perimeterBySideFormulaWith(null);
  }

  public FormatState perimeterBySideFormulaWith(MathNode val) {
    if (perimeterBySide == null) {
      perimeterBySide = new ExpressionBuilder(model);
      perimeterBySide.addFromToken(termAt(SquareQuantity.Perimeter.ordinal()));
      perimeterBySide.addToken(" = ");
      perimeterBySide.addToken("4");
      // The side is attached to the multiplication sign after the constant 4, so a side of 2.5
      // reads as 4*2.5, a perimeter of 10.
      perimeterBySide.addTokenWith("*", SquareQuantity.Side.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
    }
    HashMap<Integer, MathNode> vec = null;
    if (val != null) {
      vec = new HashMap<>();
      vec.put(SquareQuantity.Side.ordinal(), val);
    }
    return perimeterBySide.build(vec);
  }

  public FormatState radiusFormula(int rType) {
    return radiusFormulaWith(rType, null);
  }

  /**
   * Any rType other than Inradius is treated as the circumradius, so callers must pass one of
   * those two ordinals. A new builder is made on every call because both the result symbol and the
   * source quantity vary.
   */
  public FormatState radiusFormulaWith(int rType, MathNode val) {
    // inradius is half the side, circumradius is half the diagonal
    int argNo;
    if (rType == SquareQuantity.Inradius.ordinal()) {
      argNo = SquareQuantity.Side.ordinal();
    } else {
      argNo = SquareQuantity.Diagonal.ordinal();
    }
    ExpressionBuilder ret = new ExpressionBuilder(model);
    ret.addFromToken(termAt(rType));
    ret.addToken(" = ");
    ret.addToken(ExprTags.fractionStart);
    // The source quantity is bound to the numerator's opening tag with NotDisplay mode, and the
    // numerator holds no other tokens. For a side of 4, the inradius is 4/2 = 2.
    ret.addTokenWith(ExprTags.counterStart, argNo, FormatSpan.FormatMode.NotDisplay);
    ret.addToken(ExprTags.counterEnd);
    ret.addToken(ExprTags.denominatorStart);
    ret.addToken("2");
    ret.addToken(ExprTags.denominatorEnd);
    ret.addToken(ExprTags.fractionEnd);

    // The value is keyed by argNo, the source quantity, not by rType.
    HashMap<Integer, MathNode> vec = null;
    if (val != null) {
      vec = new HashMap<>();
      vec.put(argNo, val);
    }

    return ret.build(vec);
  }

  public FormatState halfFormula(int sideOrDiagonal) {
    return halfFormulaWith(sideOrDiagonal, null);
  }

  /**
   * Inverse of radiusFormulaWith: writes the side as twice the inradius, or the diagonal as twice
   * the circumradius. Any argument other than Side is treated as the diagonal. Here val is the
   * radius value, keyed by retNo, so a circumradius of 3 gives a diagonal of 2*3 = 6.
   */
  public FormatState halfFormulaWith(int sideOrDiagonal, MathNode val) {
    int retNo;
    if (sideOrDiagonal == SquareQuantity.Side.ordinal()) {
      retNo = SquareQuantity.Inradius.ordinal();
    } else {
      retNo = SquareQuantity.Circumradius.ordinal();
    }
    ExpressionBuilder ret = new ExpressionBuilder(model);
    ret.addFromToken(termAt(sideOrDiagonal));
    ret.addToken(" = ");
    ret.addToken("2");
    ret.addTokenWith("*", retNo, FormatSpan.FormatMode.IfNotSimpleOrRoot);

    HashMap<Integer, MathNode> vec = null;
    if (val != null) {
      vec = new HashMap<>();
      vec.put(retNo, val);
    }
    return ret.build(vec);
  }

  public FormatState sideByAreaFormula() {
    return sideByAreaFormulaWith(null);
  }

  /**
   * Gives the side as the square root of the area, with the area bound to the root's opening tag.
   * An area of 49 yields a side of 7.
   */
  public FormatState sideByAreaFormulaWith(MathNode val) {
    if (sideByArea == null) {
      sideByArea = new ExpressionBuilder(model);
      sideByArea.addFromToken(termAt(SquareQuantity.Side.ordinal()));
      sideByArea.addToken(" = ");
      sideByArea.addTokenWith(ExprTags.sqrtStart, SquareQuantity.Area.ordinal(), FormatSpan.FormatMode.NotDisplay);
      sideByArea.addToken(ExprTags.sqrtEnd);
    }
    HashMap<Integer, MathNode> vec = null;
    if (val != null) {
      vec = new HashMap<>();
      vec.put(SquareQuantity.Area.ordinal(), val);
    }
    return sideByArea.build(vec);
  }

  public FormatState sideByDiagonalFormula() {
    return sideByDiagonalFormulaWith(null);
  }

  /**
   * Writes a = d*sqrt(2)/2, which equals d/sqrt(2). A diagonal of 4 gives 4*sqrt(2)/2, about 2.83.
   */
  public FormatState sideByDiagonalFormulaWith(MathNode val) {
    if (sideByDiagonal == null) {
      sideByDiagonal = new ExpressionBuilder(model);
      sideByDiagonal.addFromToken(termAt(SquareQuantity.Side.ordinal()));
      sideByDiagonal.addToken(" = ");
      sideByDiagonal.addToken(ExprTags.fractionStart);
      sideByDiagonal.addTokenWith(ExprTags.counterStart, SquareQuantity.Diagonal.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
      sideByDiagonal.addToken("*");
      sideByDiagonal.addToken(ExprTags.sqrtStart);
      sideByDiagonal.addToken("2");
      sideByDiagonal.addToken(ExprTags.sqrtEnd);
      sideByDiagonal.addToken(ExprTags.counterEnd);
      sideByDiagonal.addToken(ExprTags.denominatorStart);
      sideByDiagonal.addToken("2");
      sideByDiagonal.addToken(ExprTags.denominatorEnd);
      sideByDiagonal.addToken(ExprTags.fractionEnd);
    }
    HashMap<Integer, MathNode> vec = null;
    if (val != null) {
      vec = new HashMap<>();
      vec.put(SquareQuantity.Diagonal.ordinal(), val);
    }
    return sideByDiagonal.build(vec);
  }

  public FormatState sideByPerimeterFormula() {
    return sideByPerimeterFormulaWith(null);
  }

  /**
   * Gives the side as the perimeter over 4, with the perimeter bound to the numerator's opening
   * tag. A perimeter of 20 gives a side of 5.
   */
  public FormatState sideByPerimeterFormulaWith(MathNode val) {
    if (sideByPerimeter == null) {
      sideByPerimeter = new ExpressionBuilder(model);
      sideByPerimeter.addFromToken(termAt(SquareQuantity.Side.ordinal()));
      sideByPerimeter.addToken(" = ");
      sideByPerimeter.addToken(ExprTags.fractionStart);
      sideByPerimeter.addTokenWith(ExprTags.counterStart, SquareQuantity.Perimeter.ordinal(), FormatSpan.FormatMode.NotDisplay);
      sideByPerimeter.addToken(ExprTags.counterEnd);
      sideByPerimeter.addToken(ExprTags.denominatorStart);
      sideByPerimeter.addToken("4");
      sideByPerimeter.addToken(ExprTags.denominatorEnd);
      sideByPerimeter.addToken(ExprTags.fractionEnd);
    }
    HashMap<Integer, MathNode> vec = null;
    if (val != null) {
      vec = new HashMap<>();
      vec.put(SquareQuantity.Perimeter.ordinal(), val);
    }
    return sideByPerimeter.build(vec);
  }

  /**
   * Also stores the label map in the inherited cache. The one-argument constructor leaves cache as
   * it was inherited.
   */
  public SquareFormulas(ArgumentTable model, LinkedHashMap labelMap) {
    this.model = model;
    this.cache = labelMap;
  }

  /**
   * A quantity's symbol equal to its value, as a line of the steps.
   */
  public String[] formatStep(int i, MathNode value) {
    // Passes the quantity ordinal and its value straight to the inherited formatTerm and returns
    // its result unchanged.
    return formatTerm(i, value);
  }
}
