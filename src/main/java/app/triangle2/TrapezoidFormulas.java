/*
 * Builds trapezoid formulas for display as token sequences. The static buildTable creates the
 * ArgumentTable that binds each QuadrilateralProperty ordinal to a label token, a colour and a
 * MeasureKind. An instance keeps that table in model and each formula method fills a formatter
 * against it. Each formatter receives literal text and ExprTags structure markers, and
 * addTokenWith attaches a variable slot, identified by ordinal, to the text before it. Every plain
 * method delegates to its With variant with nulls. Each With variant passes build either null or a
 * map of substitution values keyed by those same ordinals, and the side A formula caches its
 * builder in perimeterBuilder across calls.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionBuilder;
import math.ExpressionFormatter;
import math.FormatSpan.FormatMode;
import math.MathNode;
import i18n.Messages;

/**
 * Builds the display formulas for a trapezoid as token sequences, keyed by the ordinals of
 * QuadrilateralProperty, so each variable is looked up in the table the same way.
 */
public class TrapezoidFormulas extends TrapezoidFormulas2
{
  public TrapezoidFormulas (ArgumentTable table)
  {
    // Every formula method reads model, so the table passed here must contain entries for the
    // ordinals those methods use, as buildTable provides.
    this.model = table;
  }

  /**
   * Returns an insertion-ordered map from ordinal to translated description for the nine base
   * properties only; SideD, Beta, Diagonal2 and SegmentY get no description here even when
   * buildTable adds them. The raw return type leaves the entries unchecked for callers.
   */
  public static LinkedHashMap labelsByVariable () {
    LinkedHashMap<Integer, String> m = new LinkedHashMap<Integer, String>();
    m.put(QuadrilateralProperty.SideA.ordinal(), Messages.translate("Dłuższa podstawa"));
    m.put(QuadrilateralProperty.SideB.ordinal(), Messages.translate("Krótsza podstawa"));
    m.put(QuadrilateralProperty.SideC.ordinal(), Messages.translate("Ramię"));
    m.put(QuadrilateralProperty.Height.ordinal(), Messages.translate("Wysokość"));
    m.put(QuadrilateralProperty.Area.ordinal(), Messages.translate("Pole"));
    m.put(QuadrilateralProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
    m.put(QuadrilateralProperty.Diagonal1.ordinal(), Messages.translate("Przekątna"));
    m.put(QuadrilateralProperty.Alpha.ordinal(), Messages.translate("Kąt między dłuższą podstawą a ramieniem"));
    m.put(QuadrilateralProperty.SegmentX.ordinal(), Messages.translate("Odcinek"));
    return m;
  }

  /**
   * Keys are QuadrilateralProperty ordinals, so every formula method below must look variables up
   * with the same ordinals. The extended flag adds the four optional entries used by the two-leg
   * variants.
   */
  public static ArgumentTable buildTable (boolean extended) {
    ArgumentTable table = new ArgumentTable();

    table.putTokensWithDefault(QuadrilateralProperty.SideA.ordinal(), new String[]{Messages.translate("a")},
        ColorPalette.orangeColor(), MeasureKind.Side);
    table.putTokensWithDefault(QuadrilateralProperty.SideB.ordinal(), new String[]{Messages.translate("b")},
        ColorPalette.orangeColor(), MeasureKind.Side);
    table.putTokensWithDefault(QuadrilateralProperty.SideC.ordinal(), new String[]{Messages.translate("c")},
        ColorPalette.orangeColor(), MeasureKind.Side);

    table.putTokensWithDefault(QuadrilateralProperty.Height.ordinal(), new String[]{Messages.translate("h")},
        ColorPalette.lightBlueColor(), MeasureKind.Side);
    table.putTokensWithDefault(QuadrilateralProperty.Area.ordinal(), new String[]{Messages.translate("P")},
        ColorPalette.redColor(), MeasureKind.Area);
    table.putTokensWithDefault(QuadrilateralProperty.Perimeter.ordinal(), new String[]{Messages.translate("Obw")},
        ColorPalette.redFallbackColor(), MeasureKind.Area);

    table.putTokensWithDefault(QuadrilateralProperty.Alpha.ordinal(), new String[]{Messages.translate("α")},
        ColorPalette.violetColor(), MeasureKind.Angle);
    
    table.putTokensWithDefault(QuadrilateralProperty.Diagonal1.ordinal(), new String[]{Messages.translate("d₁")},
        ColorPalette.defaultBlueColor(), MeasureKind.Side);
    table.putTokensWithDefault(QuadrilateralProperty.SegmentX.ordinal(), new String[]{Messages.translate("x")},
        ColorPalette.orangeColor(), MeasureKind.Side);

    if (extended) {
      // The second leg, angle, diagonal and segment reuse the labels of their counterparts
      table.putOptionalTokens(QuadrilateralProperty.SideD.ordinal(), new String[]{Messages.translate("c")},
          ColorPalette.orangeColor(), MeasureKind.Side, true);
      table.putOptionalTokens(QuadrilateralProperty.Beta.ordinal(), new String[]{Messages.translate("α")},
          ColorPalette.violetColor(), MeasureKind.Angle, true);
      table.putOptionalTokens(QuadrilateralProperty.Diagonal2.ordinal(), new String[]{Messages.translate("d₁")},
          ColorPalette.defaultBlueColor(), MeasureKind.Side, true);
      table.putOptionalTokens(QuadrilateralProperty.SegmentY.ordinal(), new String[]{Messages.translate("x")},
          ColorPalette.orangeColor(), MeasureKind.Side, true);
    }
    return table;
  }

  // $Obw = (2*P)/h + 2*c$
  public FormatState perimeterFormula () {
    // All-null arguments mean no values map is built and build receives null.
    return perimeterFormulaWith(null, null, null);
  }

  // $Obw = (2*P)/h + 2*c$
  public FormatState perimeterFormulaWith (MathNode valueP, MathNode valueH, MathNode valueC) {
    // A new formatter per call, so this method keeps no token state between calls.
    ExpressionFormatter b = new ExpressionFormatter(model);
    // The left-hand side is whatever termAt yields for the Perimeter ordinal.
    b.addFromToken(termAt(QuadrilateralProperty.Perimeter.ordinal()));
    b.addToken(" = ");

    b.addToken(ExprTags.fractionStart);
    b.addToken(ExprTags.counterStart);
    b.addToken("2");
    // The multiplication sign carries the Area slot, giving 2*P in the numerator.
    b.addTokenWith("*", QuadrilateralProperty.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
    b.addToken(ExprTags.counterEnd);
    // Attaching the Height slot to the denominator marker makes h the whole denominator. The
    // formula follows from P = h*(a + b)/2 and Obw = a + b + 2*c, for example P = 20, h = 4 and c
    // = 5 give 10 + 10 = 20.
    b.addTokenWith(ExprTags.denominatorStart, QuadrilateralProperty.Height.ordinal(), FormatMode.NotDisplay);
    b.addToken(ExprTags.denominatorEnd);
    b.addToken(ExprTags.fractionEnd);

    b.addToken(" + ");
    b.addToken("2");
    b.addTokenWith("*", QuadrilateralProperty.SideC.ordinal(), FormatMode.IfNotSimpleOrRoot);
    // The map exists only when at least one value is given, and a null argument leaves its key
    // absent; for example (p, null, c) yields keys Area and SideC only.
    HashMap<Integer, MathNode> values = null;
    if (valueP != null || valueH != null || valueC != null) {
      values = new HashMap<Integer, MathNode>();
      if (valueP != null) values.put(QuadrilateralProperty.Area.ordinal(), valueP);
      if (valueH != null) values.put(QuadrilateralProperty.Height.ordinal(), valueH);
      if (valueC != null) values.put(QuadrilateralProperty.SideC.ordinal(), valueC);
    }
    return b.build(values);
  }

  // $Obw = a + b + 2*c$
  public FormatState sideAFormula () {
    return sideAFormulaWith(null, null, null);
  }

  // $Obw = a + b + 2*c$
  public FormatState sideAFormulaWith (MathNode valueA, MathNode valueB, MathNode valueC) {

    // The formatter is built once and reused
    if (perimeterBuilder == null) {
      // The token sequence is fixed on the first call; later calls reuse it and only the values
      // map passed to build changes.
      perimeterBuilder = new ExpressionBuilder(model);
      perimeterBuilder.addFromToken(termAt(QuadrilateralProperty.Perimeter.ordinal()));
      // The equals sign carries the SideA slot and the first plus carries SideB, giving Obw = a +
      // b before the 2*c term.
      perimeterBuilder.addTokenWith(" = ", QuadrilateralProperty.SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
      perimeterBuilder.addTokenWith(" + ", QuadrilateralProperty.SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
      perimeterBuilder.addToken(" + ");
      perimeterBuilder.addToken("2");
      perimeterBuilder.addTokenWith("*", QuadrilateralProperty.SideC.ordinal(), FormatMode.IfNotSimpleOrRoot);
    }

    // Values are keyed by SideA, SideB and SideC, matching the slots of the cached builder.
    HashMap<Integer, MathNode> values = null;
    if (valueA != null || valueB != null || valueC != null) {
      values = new HashMap<Integer, MathNode>();
      if (valueA != null) values.put(QuadrilateralProperty.SideA.ordinal(), valueA);
      if (valueB != null) values.put(QuadrilateralProperty.SideB.ordinal(), valueB);
      if (valueC != null) values.put(QuadrilateralProperty.SideC.ordinal(), valueC);
    }
    return perimeterBuilder.build(values);
  }

  // $a = b + 2*x$, $b = a - 2*x$, $x = (a - b)/2$
  public FormatState formulaForIndex (int index) {
    // Passes no values, so the formula shows symbols only.
    return formulaForIndexWith(index, null, null);
  }

  public FormatState formulaForIndexWith (int index, MathNode s1, MathNode s2) {
    // The index must be a QuadrilateralProperty ordinal; an index outside the enum throws
    // ArrayIndexOutOfBoundsException here.
    QuadrilateralProperty baseVertex = QuadrilateralProperty.values()[index];
    QuadrilateralProperty baseVertex2;
    String separator;
    // The switch reuses baseVertex and picks the two right-hand operands and the operator. Any
    // index other than SideA, SideB, SegmentX or SegmentY leaves both operands null, and the first
    // ordinal() call below throws NullPointerException.
    switch (baseVertex) {
    // For SideA the result reads a = b + 2*x; for example b = 6 and x = 2 give 10.
    case SideA: separator = " + "; baseVertex = QuadrilateralProperty.SideB; baseVertex2 = QuadrilateralProperty.SegmentX; break;
    case SideB: separator = " - "; baseVertex = QuadrilateralProperty.SideA; baseVertex2 = QuadrilateralProperty.SegmentX; break;
    case SegmentX: separator = " - "; baseVertex = QuadrilateralProperty.SideA; baseVertex2 = QuadrilateralProperty.SideB; break;
    // SegmentY gets the same operands as SegmentX, so it is also shown as (a - b)/2, under
    // SegmentY's own term.
    case SegmentY: separator = " - "; baseVertex = QuadrilateralProperty.SideA; baseVertex2 = QuadrilateralProperty.SideB; break;
    default: separator = " - "; baseVertex = null; baseVertex2 = null;
    }

    ExpressionFormatter b = new ExpressionFormatter(model);
    b.addFromToken(termAt(index));

    // Sides take the linear form operand, separator, 2*operand; the two segments take the halved
    // difference instead.
    if (index != QuadrilateralProperty.SegmentX.ordinal() && index != QuadrilateralProperty.SegmentY.ordinal()) {
      b.addTokenWith(" = ", baseVertex.ordinal(), FormatMode.IfNotSimpleOrRoot);

      b.addToken(separator);
      b.addToken("2");
      b.addTokenWith("*", baseVertex2.ordinal(), FormatMode.IfNotSimpleOrRoot);
    } else {
      b.addToken(" = ");

      b.addToken(ExprTags.fractionStart);
      b.addTokenWith(ExprTags.counterStart, baseVertex.ordinal(), FormatMode.IfNotSimpleOrRoot);
      b.addTokenWith(separator, baseVertex2.ordinal(), FormatMode.IfNotSimpleOrRoot);
      b.addToken(ExprTags.counterEnd);

      b.addToken(ExprTags.denominatorStart);
      b.addToken("2");
      b.addToken(ExprTags.denominatorEnd);

      b.addToken(ExprTags.fractionEnd);
    }

    HashMap<Integer, MathNode> values = null;
    if (s1 != null || s2 != null) {
      values = new HashMap<Integer, MathNode>();
      // s1 always fills the first operand and s2 the second; for SideB, s1 is the value of a and
      // s2 the value of x.
      if (s1 != null) values.put(baseVertex.ordinal(), s1);
      if (s2 != null) values.put(baseVertex2.ordinal(), s2);
    }
    return b.build(values);
  }

  // $x = (a^2 + c^2 - d_1^2)/(2*a)$ or $x = (d_1^2 - c^2 - b^2)/(2*b)$
  public FormatState segmentXFormula (int b) {
    // Passes no values, so the formula shows symbols only.
    return segmentXFormulaWith(b, null, null, null);
  }

  // $x = (a^2 + c^2 - d_1^2)/(2*a)$ or $x = (d_1^2 - c^2 - b^2)/(2*b)$
  public FormatState segmentXFormulaWith (int b, MathNode valB, MathNode valC, MathNode valD1) {
    // The parameter b is an ordinal choosing the base, not a length: SideA selects the first
    // numerator and any other value the second.
    ExpressionFormatter m = new ExpressionFormatter(model);
    m.addFromToken(termAt(QuadrilateralProperty.SegmentX.ordinal()));
    m.addToken(" = ");
    m.addToken(ExprTags.fractionStart);

    // For SideA the numerator is a² + c² - d₁², the projection of a leg from the law of cosines;
    // for example a = 10, c = 5 and d₁ = 9 give (100 + 25 - 81)/20 = 2.2.
    if (b == QuadrilateralProperty.SideA.ordinal()) {
      m.addTokenWith(ExprTags.counterStart, QuadrilateralProperty.SideA.ordinal(), FormatMode.IfNotNaturalOrPI);
      m.addToken(ExprTags.powStart);
      m.addToken("2");
      m.addToken(ExprTags.powEnd);
      m.addTokenWith(" + ", QuadrilateralProperty.SideC.ordinal(), FormatMode.IfNotNaturalOrPI);
      m.addToken(ExprTags.powStart);
      m.addToken("2");
      m.addToken(ExprTags.powEnd);
      m.addTokenWith(" - ", QuadrilateralProperty.Diagonal1.ordinal(), FormatMode.IfNotNaturalOrPI);
    } else {
      m.addTokenWith(ExprTags.counterStart, QuadrilateralProperty.Diagonal1.ordinal(), FormatMode.IfNotNaturalOrPI);
      m.addToken(ExprTags.powStart);
      m.addToken("2");
      m.addToken(ExprTags.powEnd);
      m.addTokenWith(" - ", QuadrilateralProperty.SideC.ordinal(), FormatMode.IfNotNaturalOrPI);
      m.addToken(ExprTags.powStart);
      m.addToken("2");
      m.addToken(ExprTags.powEnd);
      // This branch always uses the SideB slot in the numerator, while the denominator below uses
      // whatever ordinal b holds.
      m.addTokenWith(" - ", QuadrilateralProperty.SideB.ordinal(), FormatMode.IfNotNaturalOrPI);
    }
    // This square closes the last term of either branch, d₁ for SideA and b otherwise.
    m.addToken(ExprTags.powStart);
    m.addToken("2");
    m.addToken(ExprTags.powEnd);
    m.addToken(ExprTags.counterEnd);

    m.addToken(ExprTags.denominatorStart);

    m.addToken("2");
    // The denominator slot uses the ordinal b itself, so for b = SideB ordinal the result is (d₁²
    // - c² - b²)/(2*b).
    m.addTokenWith("*", b, FormatMode.IfNotSimpleOrRoot);
    m.addToken(ExprTags.denominatorEnd);
    m.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> values = null;
    if (valB != null || valC != null || valD1 != null) {
      values = new HashMap<Integer, MathNode>();
      // valB is keyed by b, the same ordinal as the denominator slot.
      if (valB != null) values.put(b, valB);
      if (valD1 != null) values.put(QuadrilateralProperty.Diagonal1.ordinal(), valD1);
      if (valC != null) values.put(QuadrilateralProperty.SideC.ordinal(), valC);
    }
    return m.build(values);
  }

  // $b = (Obw - 2*c - 2*x)/2$
  public FormatState sideBFormula() {
    // Passes no values, so the formula shows symbols only.
    return sideBFormulaWith(null, null, null);
  }

  // $b = (Obw - 2*c - 2*x)/2$
  public FormatState sideBFormulaWith (MathNode valO, MathNode valC, MathNode valX) {
    // From Obw = a + b + 2*c with a = b + 2*x, this gives b = (Obw - 2*c - 2*x)/2; for example Obw
    // = 24, c = 5 and x = 2 give (24 - 10 - 4)/2 = 5.
    ExpressionFormatter m = new ExpressionFormatter(model);
    m.addFromToken(termAt(QuadrilateralProperty.SideB.ordinal()));

    m.addToken(" = ");
    m.addToken(ExprTags.fractionStart);

    m.addTokenWith(ExprTags.counterStart, QuadrilateralProperty.Perimeter.ordinal(), FormatMode.IfNotSimpleOrRoot);
    m.addToken(" - ");
    m.addToken("2");
    m.addTokenWith("*", QuadrilateralProperty.SideC.ordinal(), FormatMode.IfNotSimpleOrRoot);
    m.addToken(" - ");
    m.addToken("2");
    m.addTokenWith("*", QuadrilateralProperty.SegmentX.ordinal(), FormatMode.IfNotSimpleOrRoot);
    m.addToken(ExprTags.counterEnd);

    m.addToken(ExprTags.denominatorStart);
    m.addToken("2");
    m.addToken(ExprTags.denominatorEnd);
    m.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> values = null;
    if (valO != null || valC != null || valX != null) {
      values = new HashMap<Integer, MathNode>();
      // Values map to Perimeter, SideC and SegmentX, in the order of the parameters.
      if (valO != null) values.put(QuadrilateralProperty.Perimeter.ordinal(), valO);
      if (valC != null) values.put(QuadrilateralProperty.SideC.ordinal(), valC);
      if (valX != null) values.put(QuadrilateralProperty.SegmentX.ordinal(), valX);
    }
    return m.build(values);
  }

  // $a = Obw - b - 2*c$, $b = Obw - a - 2*c$, $c = (Obw - a - b)/2$
  public FormatState otherSideFormulaWith (int index, MathNode s1, MathNode s2, MathNode s3) {
    // These locals name the two operand properties, which are not necessarily SideA and SideB
    // themselves.
    QuadrilateralProperty sideA;
    QuadrilateralProperty sideB;
    // The switch picks the operands for the requested side. Any index other than the four sides
    // leaves both null, so the ordinal() calls below throw NullPointerException.
    switch (QuadrilateralProperty.values()[index]) {
    // For SideB the result reads b = Obw - a - 2*c; for example Obw = 24, a = 10 and c = 5 give 4.
    case SideB: sideA = QuadrilateralProperty.SideA; sideB = QuadrilateralProperty.SideC; break;
    case SideC: sideA = QuadrilateralProperty.SideA; sideB = QuadrilateralProperty.SideB; break;
    case SideA: sideA = QuadrilateralProperty.SideB; sideB = QuadrilateralProperty.SideC; break;
    case SideD: sideA = QuadrilateralProperty.SideA; sideB = QuadrilateralProperty.SideB; break;
    default: sideA = null; sideB = null;
    }
    ExpressionFormatter b = new ExpressionFormatter(model);
    b.addFromToken(termAt(index));

    // SideC and SideD are legs, shown as (Obw - a - b)/2; the bases use the linear form with the
    // leg doubled.
    if (index != QuadrilateralProperty.SideC.ordinal() && index != QuadrilateralProperty.SideD.ordinal()) {
      b.addTokenWith(" = ", QuadrilateralProperty.Perimeter.ordinal(), FormatMode.IfNotSimpleOrRoot);

      b.addTokenWith(" - ", sideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
      b.addToken(" - ");
      b.addToken("2");
      b.addTokenWith("*", sideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
    } else {
      b.addToken(" = ");
      b.addToken(ExprTags.fractionStart);

      b.addTokenWith(ExprTags.counterStart, QuadrilateralProperty.Perimeter.ordinal(), FormatMode.IfNotSimpleOrRoot);
      b.addTokenWith(" - ", sideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
      b.addTokenWith(" - ", sideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
      b.addToken(ExprTags.counterEnd);

      b.addToken(ExprTags.denominatorStart);
      b.addToken("2");
      b.addToken(ExprTags.denominatorEnd);

      b.addToken(ExprTags.fractionEnd);
    }
    HashMap<Integer, MathNode> values = null;
    if (s1 != null || s2 != null || s3 != null) {
      values = new HashMap<Integer, MathNode>();
      // s1 always fills Perimeter, s2 the first operand and s3 the second, whichever side was
      // requested.
      if (s1 != null) values.put(QuadrilateralProperty.Perimeter.ordinal(), s1);
      if (s2 != null) values.put(sideA.ordinal(), s2);
      if (s3 != null) values.put(sideB.ordinal(), s3);
    }
    return b.build(values);
  }

  public FormatState otherSideFormula (int index) {
    // Passes no values; the index rules of otherSideFormulaWith apply unchanged.
    return otherSideFormulaWith(index, null, null, null);
  }


  // $P = h*(Obw - 2*c)/2$
  public FormatState areaFormula () {
    // Passes no values, so the formula shows symbols only.
    return areaFormulaWith(null, null, null);
  }

  // $P = h*(Obw - 2*c)/2$
  public FormatState areaFormulaWith (MathNode valO, MathNode valH, MathNode valC) {
    // Uses a + b = Obw - 2*c inside P = h*(a + b)/2; for example h = 4, Obw = 20 and c = 5 give
    // 4*10/2 = 20.
    ExpressionFormatter b = new ExpressionFormatter(model);
    b.addFromToken(termAt(QuadrilateralProperty.Area.ordinal()));
    b.addToken(" = ");

    b.addToken(ExprTags.fractionStart);
    b.addTokenWith(ExprTags.counterStart, QuadrilateralProperty.Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
    b.addToken("*");
    // The opening bracket carries the Perimeter slot, so the bracket groups Obw - 2*c as one
    // factor of h.
    b.addTokenWith("(", QuadrilateralProperty.Perimeter.ordinal(), FormatMode.NotDisplay);
    b.addToken(" - ");
    b.addToken("2");
    b.addTokenWith("*", QuadrilateralProperty.SideC.ordinal(), FormatMode.IfNotSimpleOrRoot);
    b.addToken(")");
    b.addToken(ExprTags.counterEnd);
    b.addToken(ExprTags.denominatorStart);
    b.addToken("2");
    b.addToken(ExprTags.denominatorEnd);
    b.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> values = null;
    if (valO != null || valH != null || valC != null) {
      values = new HashMap<Integer, MathNode>();
      if (valO != null) values.put(QuadrilateralProperty.Perimeter.ordinal(), valO);
      if (valH != null) values.put(QuadrilateralProperty.Height.ordinal(), valH);
      if (valC != null) values.put(QuadrilateralProperty.SideC.ordinal(), valC);
    }
    return b.build(values);
  }


  // $h = (2*P)/(Obw - 2*c)$
  public FormatState heightFormula () {
    // Passes no values, so the formula shows symbols only.
    return heightFormulaWith(null, null, null);
  }

  // $h = (2*P)/(Obw - 2*c)$
  public FormatState heightFormulaWith (MathNode valO, MathNode valP, MathNode valC) {

    // The inverse of the area formula; for example P = 20, Obw = 20 and c = 5 give 40/10 = 4. The
    // denominator is zero when Obw equals 2*c.
    ExpressionFormatter b = new ExpressionFormatter(model);
    b.addFromToken(termAt(QuadrilateralProperty.Height.ordinal()));

    b.addToken(" = ");
    b.addToken(ExprTags.fractionStart);

    b.addToken(ExprTags.counterStart);
    b.addToken("2");
    b.addTokenWith("*", QuadrilateralProperty.Area.ordinal(), FormatMode.IfNotSimpleOrRoot);
    b.addToken(ExprTags.counterEnd);
    // The whole difference Obw - 2*c sits between the denominator markers, starting with the
    // Perimeter slot attached to the opening marker.
    b.addTokenWith(ExprTags.denominatorStart, QuadrilateralProperty.Perimeter.ordinal(), FormatMode.NotDisplay);
    b.addToken(" - ");
    b.addToken("2");
    b.addTokenWith("*", QuadrilateralProperty.SideC.ordinal(), FormatMode.IfNotSimpleOrRoot);
    b.addToken(ExprTags.denominatorEnd);

    b.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> values = null;
    if (valO != null || valP != null || valC != null) {
      values = new HashMap<Integer, MathNode>();
      if (valO != null) values.put(QuadrilateralProperty.Perimeter.ordinal(), valO);
      if (valP != null) values.put(QuadrilateralProperty.Area.ordinal(), valP);
      if (valC != null) values.put(QuadrilateralProperty.SideC.ordinal(), valC);
    }
    return b.build(values);
  }

  // $c = Obw/2 - P/h$
  public FormatState sideCFormula (int index) {
    // Passes no values, so the formula shows symbols only.
    return sideCFormulaWith(null, null, null);
  }

  // $c = Obw/2 - P/h$
  public FormatState sideCFormulaWith (MathNode valO, MathNode valP, MathNode valH) {
    // Solving P = h*(Obw - 2*c)/2 for c gives Obw/2 - P/h; for example Obw = 20, P = 20 and h = 4
    // give 10 - 5 = 5.
    ExpressionFormatter b = new ExpressionFormatter(model);
    b.addFromToken(termAt(QuadrilateralProperty.SideC.ordinal()));
    b.addToken(" = ");

    b.addToken(ExprTags.fractionStart);
    b.addTokenWith(ExprTags.counterStart, QuadrilateralProperty.Perimeter.ordinal(), FormatMode.NotDisplay);
    b.addToken(ExprTags.counterEnd);
    b.addToken(ExprTags.denominatorStart);
    b.addToken("2");
    b.addToken(ExprTags.denominatorEnd);
    b.addToken(ExprTags.fractionEnd);
    b.addToken(" - ");

    // The second fraction is separate from the first, so P/h is subtracted from Obw/2 as a whole.
    b.addToken(ExprTags.fractionStart);
    b.addTokenWith(ExprTags.counterStart, QuadrilateralProperty.Area.ordinal(), FormatMode.NotDisplay);
    b.addToken(ExprTags.counterEnd);
    b.addTokenWith(ExprTags.denominatorStart, QuadrilateralProperty.Height.ordinal(), FormatMode.NotDisplay);
    b.addToken(ExprTags.denominatorEnd);
    b.addToken(ExprTags.fractionEnd);

    HashMap<Integer, MathNode> values = null;
    if (valO != null || valP != null || valH != null) {
      values = new HashMap<Integer, MathNode>();
      if (valP != null) values.put(QuadrilateralProperty.Area.ordinal(), valP);
      if (valH != null) values.put(QuadrilateralProperty.Height.ordinal(), valH);
      if (valO != null) values.put(QuadrilateralProperty.Perimeter.ordinal(), valO);
    }
    return b.build(values);
  }

}
