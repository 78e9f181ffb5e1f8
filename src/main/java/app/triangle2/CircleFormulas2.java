/*
 * Builds circle formulas as token sequences for ExpressionBuilder. They cover radius, diameter,
 * area, perimeter, arc, sector, segment, chord and apothem, and each quantity is keyed by the
 * ordinal of a CircleQuantity2 constant. The static getLabels and createFormulaTable make the
 * label map and ArgumentTable, which the constructor stores in the inherited cache and model
 * fields; every ExpressionBuilder here is constructed from model. Each formula method appends the
 * left-hand term, " = " and the right-hand side, then calls build with either null or a map from
 * ordinals to the MathNode values given. Most builders are created on first use and kept in
 * fields, while chord, apothem and radius-from-chord-apothem are rebuilt on every call.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import app.math.units.HintSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.FormatSpan.FormatMode;
import math.ExpressionBuilder;
import math.MathNode;
import i18n.Messages;

/**
 * Besides the ...With builders, the class serves the five fixed slots getFirst to getFifth and a
 * set of Formula/Substituted aliases that only forward to the ...With methods.
 */
public class CircleFormulas2 extends ExpressionFormatter implements HintSet {

  /**
   * Stores the argument table and label map in the inherited model and cache fields. Each lazily
   * created builder is constructed from model on its first call, so model has to be in place
   * before any formula method runs.
   */
  public CircleFormulas2(ArgumentTable table, LinkedHashMap labels) {
    model = table;
    cache = labels;
  }

  /**
   * Maps each CircleQuantity2 ordinal to a translated label, ten entries in the order written
   * here, because LinkedHashMap keeps insertion order. Keys are autoboxed ordinals, the same int
   * keys used by createFormulaTable and by every substitution map below, so renumbering the enum
   * shifts all of them together.
   */
  public static LinkedHashMap getLabels() {
    LinkedHashMap map = new LinkedHashMap();
    map.put(CircleQuantity2.Radius.ordinal(), Messages.translate("Promień"));
    map.put(CircleQuantity2.Diameter.ordinal(), Messages.translate("Średnica"));
    map.put(CircleQuantity2.Area.ordinal(), Messages.translate("Pole"));
    map.put(CircleQuantity2.Perimeter.ordinal(), Messages.translate("Obwód"));
    map.put(CircleQuantity2.Alpha.ordinal(), Messages.translate("Kąt środkowy"));
    map.put(CircleQuantity2.Arc.ordinal(), Messages.translate("Długość łuku"));
    map.put(CircleQuantity2.Sector.ordinal(), Messages.translate("Pole wycinka koła"));
    map.put(CircleQuantity2.Segment.ordinal(), Messages.translate("Pole odcinka koła"));
    map.put(CircleQuantity2.Chord.ordinal(), Messages.translate("Cięciwa"));
    map.put(CircleQuantity2.Apothem.ordinal(), Messages.translate("Odległość między środkiem okręgu a cięciwą"));
    return map;
  }

  /**
   * Registers one single-token array per quantity, with a colour and a MeasureKind, through
   * putTokensWithDefault, keyed by the same ordinals as getLabels.
   */
  public static ArgumentTable createFormulaTable() {
    ArgumentTable table = new ArgumentTable();
    // The radius token "r" goes in untranslated, while every other token below passes through
    // Messages.translate first.
    table.putTokensWithDefault(CircleQuantity2.Radius.ordinal(), new String[]{"r"},
      ColorPalette.defaultOrangeColor(), MeasureKind.Side);
    table.putTokensWithDefault(CircleQuantity2.Diameter.ordinal(), new String[]{Messages.translate("d")},
      ColorPalette.defaultOrangeColor(), MeasureKind.Side);
    table.putTokensWithDefault(CircleQuantity2.Area.ordinal(), new String[]{Messages.translate("P")},
      ColorPalette.redColor(), MeasureKind.Area);
    table.putTokensWithDefault(CircleQuantity2.Perimeter.ordinal(), new String[]{Messages.translate("Obw")},
      ColorPalette.redFallbackColor(), MeasureKind.Area);
    table.putTokensWithDefault(CircleQuantity2.Alpha.ordinal(),new String[]{ Messages.translate("α")},
      ColorPalette.violetColor(), MeasureKind.Angle);
    table.putTokensWithDefault(CircleQuantity2.Arc.ordinal(), new String[]{Messages.translate("L")},
      ColorPalette.lightBlueColor(), MeasureKind.Side);
    // Sector and Segment differ only in the subscript of their token and share redColor.
    table.putTokensWithDefault(CircleQuantity2.Sector.ordinal(), new String[]{Messages.translate("P₁")},
      ColorPalette.redColor(), MeasureKind.Area);
    table.putTokensWithDefault(CircleQuantity2.Segment.ordinal(), new String[]{Messages.translate("P₂")},
      ColorPalette.redColor(), MeasureKind.Area);
    table.putTokensWithDefault(CircleQuantity2.Chord.ordinal(), new String[]{Messages.translate("c")},
      ColorPalette.redDefaultColor(), MeasureKind.Side);
    table.putTokensWithDefault(CircleQuantity2.Apothem.ordinal(), new String[]{Messages.translate("a")},
      ColorPalette.redDefaultColor(), MeasureKind.Side);
    return table;
  }

  /**
   * The five slots return symbolic forms (null table) in a fixed order: radius from diameter,
   * diameter, area, perimeter, radius from area. Reordering them changes which formula each slot
   * yields.
   */
  @Override
  public FormatState getFirst() {
    return radiusFromDiameterWith(null);
  }

  @Override
  public FormatState getSecond() {
    return diameterWith(null);
  }

  @Override
  public FormatState getThird() {
    return areaWith(null);
  }

  @Override
  public FormatState getFourth() {
    return perimeterWith(null);
  }

  @Override
  public FormatState getFifth() {
    return radiusFromAreaWith(null);
  }

  /**
   * One cached builder per formula, null until its ...With method first runs; the token layout
   * inside never changes after that. Chord, apothem and radius-from-chord-apothem have no field
   * because they build a fresh builder each call.
   */
  private ExpressionBuilder area;
  private ExpressionBuilder perimeter;
  private ExpressionBuilder diameter;
  private ExpressionBuilder radiusFromDiameter;
  private ExpressionBuilder radiusFromPerimeter;
  private ExpressionBuilder radiusFromArea;
  private ExpressionBuilder arc;
  private ExpressionBuilder radiusFromArc;
  private ExpressionBuilder alphaFromArc;
  private ExpressionBuilder sectorFromAlphaRadius;
  private ExpressionBuilder alphaFromSector;
  private ExpressionBuilder radiusFromSectorAngle;
  private ExpressionBuilder segment;
  private ExpressionBuilder sectorFromRadiusArc;
  private ExpressionBuilder arcFromSector;
  private ExpressionBuilder radiusFromSectorArc;
  /**
   * Holds the pi symbol tag. Every formula with a π factor appends this field, so changing it
   * changes all of them at once.
   */
  private String unit = ExprTags.piSymbol;

  /**
   * Shows P = π·r², and a non-null value fills the Radius slot. For example r = 3 gives π·3², that
   * is 9π.
   */
  public FormatState areaWith(MathNode value) {
    // The layout is built only on the first call; later calls reuse it and differ only in the
    // table passed to build.
    if (area == null) {
      area = new ExpressionBuilder(model);
      area.addFromToken(termAt(CircleQuantity2.Area.ordinal()));
      area.addToken(" = ");
      area.addToken(unit);
      // addTokenWith emits the given token, here "*", right before the argument slot for that
      // ordinal. Every squared argument in this class uses IfNotNaturalOrPI, plain factors use
      // IfNotSimpleOrRoot, and new formulas should follow the same pattern.
      area.addTokenWith("*", CircleQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
      area.addToken(ExprTags.powStart);
      area.addToken("2");
      area.addToken(ExprTags.powEnd);
    }
    // A null value gives build a null table rather than an empty map. The put below runs only when
    // the map was created, so the two null checks must stay in step.
    HashMap table = value != null ? new HashMap() : null;
    if (value != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value);
    }
    return area.build(table);
  }

  /**
   * Shows d = 2·r with value as Radius; r = 4 gives 2·4, that is 8.
   */
  public FormatState diameterWith(MathNode value) {
    if (diameter == null) {
      diameter = new ExpressionBuilder(model);
      diameter.addFromToken(termAt(CircleQuantity2.Diameter.ordinal()));
      diameter.addToken(" = ");
      diameter.addToken("2");
      diameter.addTokenWith("*", CircleQuantity2.Radius.ordinal(), FormatMode.IfNotSimpleOrRoot);
    }
    HashMap table = value != null ? new HashMap() : null;
    if (value != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value);
    }
    return diameter.build(table);
  }

  /**
   * Shows Obw = 2π·r with value as Radius; r = 3 gives 2π·3, that is 6π.
   */
  public FormatState perimeterWith(MathNode value) {
    if (perimeter == null) {
      perimeter = new ExpressionBuilder(model);
      perimeter.addFromToken(termAt(CircleQuantity2.Perimeter.ordinal()));
      perimeter.addToken(" = ");
      perimeter.addToken("2");
      perimeter.addToken(unit);
      perimeter.addTokenWith("*", CircleQuantity2.Radius.ordinal(), FormatMode.IfNotSimpleOrRoot);
    }
    HashMap table = value != null ? new HashMap() : null;
    if (value != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value);
    }
    return perimeter.build(table);
  }

  /**
   * Shows r = d/2; here value fills the Diameter slot, not Radius. For example d = 10 gives 10/2 =
   * 5.
   */
  public FormatState radiusFromDiameterWith(MathNode value) {
    if (radiusFromDiameter == null) {
      radiusFromDiameter = new ExpressionBuilder(model);
      radiusFromDiameter.addFromToken(termAt(CircleQuantity2.Radius.ordinal()));
      radiusFromDiameter.addToken(" = ");
      radiusFromDiameter.addToken(ExprTags.fractionStart);
      // An argument that fills a numerator or denominator alone gets NotDisplay, as also in
      // radiusFromArea, radiusFromPerimeter, arcFromSector and radiusFromSectorArc.
      radiusFromDiameter.addTokenWith(ExprTags.counterStart, CircleQuantity2.Diameter.ordinal(), FormatMode.NotDisplay);
      radiusFromDiameter.addToken(ExprTags.counterEnd);
      radiusFromDiameter.addToken(ExprTags.denominatorStart);
      radiusFromDiameter.addToken("2");
      radiusFromDiameter.addToken(ExprTags.denominatorEnd);
      radiusFromDiameter.addToken(ExprTags.fractionEnd);
    }
    HashMap table = value != null ? new HashMap() : null;
    if (value != null) {
      table.put(CircleQuantity2.Diameter.ordinal(), value);
    }
    return radiusFromDiameter.build(table);
  }

  /**
   * Shows r = √(P/π) with value as Area; P = 9π gives √(9π/π) = 3.
   */
  public FormatState radiusFromAreaWith(MathNode value) {
    if (radiusFromArea == null) {
      radiusFromArea = new ExpressionBuilder(model);
      radiusFromArea.addFromToken(termAt(CircleQuantity2.Radius.ordinal()));
      radiusFromArea.addToken(" = ");
      // The root wraps the whole fraction, so its tags open first and close last. The fraction
      // must end before sqrtEnd, or the nesting breaks.
      radiusFromArea.addToken(ExprTags.sqrtStart);
      radiusFromArea.addToken(ExprTags.fractionStart);
      radiusFromArea.addTokenWith(ExprTags.counterStart, CircleQuantity2.Area.ordinal(), FormatMode.NotDisplay);
      radiusFromArea.addToken(ExprTags.counterEnd);
      radiusFromArea.addToken(ExprTags.denominatorStart);
      radiusFromArea.addToken(unit);
      radiusFromArea.addToken(ExprTags.denominatorEnd);
      radiusFromArea.addToken(ExprTags.fractionEnd);
      radiusFromArea.addToken(ExprTags.sqrtEnd);
    }
    HashMap table = value != null ? new HashMap() : null;
    if (value != null) {
      table.put(CircleQuantity2.Area.ordinal(), value);
    }
    return radiusFromArea.build(table);
  }

  /**
   * Shows r = Obw/(2π) with value as Perimeter; Obw = 6π gives 6π/(2π) = 3.
   */
  public FormatState radiusFromPerimeterWith(MathNode value) {
    if (radiusFromPerimeter == null) {
      radiusFromPerimeter = new ExpressionBuilder(model);
      radiusFromPerimeter.addFromToken(termAt(CircleQuantity2.Radius.ordinal()));
      radiusFromPerimeter.addToken(" = ");
      radiusFromPerimeter.addToken(ExprTags.fractionStart);
      radiusFromPerimeter.addTokenWith(ExprTags.counterStart, CircleQuantity2.Perimeter.ordinal(), FormatMode.NotDisplay);
      radiusFromPerimeter.addToken(ExprTags.counterEnd);
      radiusFromPerimeter.addToken(ExprTags.denominatorStart);
      radiusFromPerimeter.addToken("2");
      radiusFromPerimeter.addToken(unit);
      radiusFromPerimeter.addToken(ExprTags.denominatorEnd);
      radiusFromPerimeter.addToken(ExprTags.fractionEnd);
    }
    HashMap table = value != null ? new HashMap() : null;
    if (value != null) {
      table.put(CircleQuantity2.Perimeter.ordinal(), value);
    }
    return radiusFromPerimeter.build(table);
  }

  /**
   * Same as radiusFromPerimeterWith(null), the form with no substituted value.
   */
  public FormatState radiusFromPerimeter() {
    return radiusFromPerimeterWith(null);
  }

  // r = sqrt( 360 * P1 / ( alpha * PI ) )
  public FormatState radiusFromSectorAngleWith(MathNode value1, MathNode value2) {
    // value1 fills Sector and value2 fills Alpha. The 360 means α is in degrees: P₁ = π and α = 90
    // give √(360·π/(90·π)) = √4 = 2.
    if (radiusFromSectorAngle == null) {
      radiusFromSectorAngle = new ExpressionBuilder(model);
      radiusFromSectorAngle.addFromToken(termAt(CircleQuantity2.Radius.ordinal()));
      radiusFromSectorAngle.addToken(" = ");
      radiusFromSectorAngle.addToken(ExprTags.sqrtStart);
      radiusFromSectorAngle.addToken(ExprTags.fractionStart);
      radiusFromSectorAngle.addToken(ExprTags.counterStart);
      radiusFromSectorAngle.addToken("360");
      radiusFromSectorAngle.addTokenWith("*", CircleQuantity2.Sector.ordinal(), FormatMode.IfNotSimpleOrRoot);
      radiusFromSectorAngle.addToken(ExprTags.counterEnd);
      // Alpha is the first thing in the denominator, so denominatorStart is passed as the prefix
      // token of addTokenWith instead of being added on its own.
      radiusFromSectorAngle.addTokenWith(ExprTags.denominatorStart, CircleQuantity2.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
      radiusFromSectorAngle.addToken("*");
      radiusFromSectorAngle.addToken(unit);
      radiusFromSectorAngle.addToken(ExprTags.denominatorEnd);
      radiusFromSectorAngle.addToken(ExprTags.fractionEnd);
      radiusFromSectorAngle.addToken(ExprTags.sqrtEnd);
    }
    // The map exists as soon as either value is given, and a null value simply gets no entry. With
    // both null, build gets null, as in the single-value methods.
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Sector.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Alpha.ordinal(), value2);
    }
    return radiusFromSectorAngle.build(table);
  }

  /**
   * Both slots empty, the same as radiusFromSectorAngleWith(null, null).
   */
  public FormatState radiusFromSectorAngle() {
    return radiusFromSectorAngleWith(null, null);
  }

  /**
   * Shows L = α·π·r/180, with value1 as Radius and value2 as Alpha, the reverse of the order they
   * appear on screen. α = 90 and r = 2 give 90·π·2/180 = π.
   */
  public FormatState arcWith(MathNode value1, MathNode value2) {
    if (arc == null) {
      arc = new ExpressionBuilder(model);
      arc.addFromToken(termAt(CircleQuantity2.Arc.ordinal()));
      arc.addToken(" = ");
      arc.addToken(ExprTags.fractionStart);
      arc.addTokenWith(ExprTags.counterStart, CircleQuantity2.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
      arc.addToken("*");
      arc.addToken(unit);
      arc.addTokenWith("*", CircleQuantity2.Radius.ordinal(), FormatMode.IfNotSimpleOrRoot);
      arc.addToken(ExprTags.counterEnd);
      arc.addToken(ExprTags.denominatorStart);
      arc.addToken("180");
      arc.addToken(ExprTags.denominatorEnd);
      arc.addToken(ExprTags.fractionEnd);
    }
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Alpha.ordinal(), value2);
    }
    return arc.build(table);
  }

  /**
   * Both slots empty, the same as arcWith(null, null).
   */
  public FormatState arc() {
    return arcWith(null, null);
  }

  /**
   * Shows r = 180·L/(α·π), with value1 as Arc and value2 as Alpha. L = π and α = 90 give
   * 180π/(90π) = 2.
   */
  public FormatState radiusFromArcWith(MathNode value1, MathNode value2) {
    if (radiusFromArc == null) {
      radiusFromArc = new ExpressionBuilder(model);
      radiusFromArc.addFromToken(termAt(CircleQuantity2.Radius.ordinal()));
      radiusFromArc.addToken(" = ");
      radiusFromArc.addToken(ExprTags.fractionStart);
      radiusFromArc.addToken(ExprTags.counterStart);
      radiusFromArc.addToken("180");
      radiusFromArc.addTokenWith("*", CircleQuantity2.Arc.ordinal(), FormatMode.IfNotSimpleOrRoot);
      radiusFromArc.addToken(ExprTags.counterEnd);
      // As in radiusFromSectorAngle, the first denominator argument carries denominatorStart as
      // its prefix.
      radiusFromArc.addTokenWith(ExprTags.denominatorStart, CircleQuantity2.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
      radiusFromArc.addToken("*");
      radiusFromArc.addToken(unit);
      radiusFromArc.addToken(ExprTags.denominatorEnd);
      radiusFromArc.addToken(ExprTags.fractionEnd);
    }
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Arc.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Alpha.ordinal(), value2);
    }
    return radiusFromArc.build(table);
  }

  /**
   * Both slots empty, the same as radiusFromArcWith(null, null).
   */
  public FormatState radiusFromArc() {
    return radiusFromArcWith(null, null);
  }

  /**
   * Shows α = 180·L/(r·π), with value1 as Arc and value2 as Radius. L = π and r = 2 give 180π/(2π)
   * = 90.
   */
  public FormatState alphaFromArcWith(MathNode value1, MathNode value2) {
    if (alphaFromArc == null) {
      alphaFromArc = new ExpressionBuilder(model);
      alphaFromArc.addFromToken(termAt(CircleQuantity2.Alpha.ordinal()));
      alphaFromArc.addToken(" = ");
      alphaFromArc.addToken(ExprTags.fractionStart);
      alphaFromArc.addToken(ExprTags.counterStart);
      alphaFromArc.addToken("180");
      alphaFromArc.addTokenWith("*", CircleQuantity2.Arc.ordinal(), FormatMode.IfNotSimpleOrRoot);
      alphaFromArc.addToken(ExprTags.counterEnd);
      alphaFromArc.addTokenWith(ExprTags.denominatorStart, CircleQuantity2.Radius.ordinal(), FormatMode.IfNotSimpleOrRoot);
      alphaFromArc.addToken("*");
      alphaFromArc.addToken(unit);
      alphaFromArc.addToken(ExprTags.denominatorEnd);
      alphaFromArc.addToken(ExprTags.fractionEnd);
    }
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Arc.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value2);
    }
    return alphaFromArc.build(table);
  }

  /**
   * Both slots empty, the same as alphaFromArcWith(null, null).
   */
  public FormatState alphaFromArc() {
    return alphaFromArcWith(null, null);
  }

  /**
   * Shows P₁ = α·π·r²/360. value1 is Radius and value2 is Alpha despite the method name, and
   * callers must keep that order. α = 90 and r = 2 give 90·π·4/360 = π.
   */
  public FormatState sectorFromAlphaRadiusWith(MathNode value1, MathNode value2) {
    if (sectorFromAlphaRadius == null) {
      sectorFromAlphaRadius = new ExpressionBuilder(model);
      sectorFromAlphaRadius.addFromToken(termAt(CircleQuantity2.Sector.ordinal()));
      sectorFromAlphaRadius.addToken(" = ");
      sectorFromAlphaRadius.addToken(ExprTags.fractionStart);
      sectorFromAlphaRadius.addTokenWith(ExprTags.counterStart, CircleQuantity2.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
      sectorFromAlphaRadius.addToken("*");
      sectorFromAlphaRadius.addToken(unit);
      sectorFromAlphaRadius.addTokenWith("*", CircleQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
      sectorFromAlphaRadius.addToken(ExprTags.powStart);
      sectorFromAlphaRadius.addToken("2");
      sectorFromAlphaRadius.addToken(ExprTags.powEnd);
      sectorFromAlphaRadius.addToken(ExprTags.counterEnd);
      sectorFromAlphaRadius.addToken(ExprTags.denominatorStart);
      sectorFromAlphaRadius.addToken("360");
      sectorFromAlphaRadius.addToken(ExprTags.denominatorEnd);
      sectorFromAlphaRadius.addToken(ExprTags.fractionEnd);
    }
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Alpha.ordinal(), value2);
    }
    return sectorFromAlphaRadius.build(table);
  }

  /**
   * Both slots empty, the same as sectorFromAlphaRadiusWith(null, null).
   */
  public FormatState sectorFromAlphaRadius() {
    return sectorFromAlphaRadiusWith(null, null);
  }

  /**
   * Shows α = 360·P₁/(r²·π), with value1 as Sector and value2 as Radius. P₁ = π and r = 2 give
   * 360π/(4π) = 90.
   */
  public FormatState alphaFromSectorWith(MathNode value1, MathNode value2) {
    if (alphaFromSector == null) {
      alphaFromSector = new ExpressionBuilder(model);
      alphaFromSector.addFromToken(termAt(CircleQuantity2.Alpha.ordinal()));
      alphaFromSector.addToken(" = ");
      alphaFromSector.addToken(ExprTags.fractionStart);
      alphaFromSector.addToken(ExprTags.counterStart);
      alphaFromSector.addToken("360");
      alphaFromSector.addTokenWith("*", CircleQuantity2.Sector.ordinal(), FormatMode.IfNotSimpleOrRoot);
      alphaFromSector.addToken(ExprTags.counterEnd);
      // Radius opens the denominator and is squared, so it takes denominatorStart as prefix and
      // IfNotNaturalOrPI as mode.
      alphaFromSector.addTokenWith(ExprTags.denominatorStart, CircleQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
      alphaFromSector.addToken(ExprTags.powStart);
      alphaFromSector.addToken("2");
      alphaFromSector.addToken(ExprTags.powEnd);
      alphaFromSector.addToken("*");
      alphaFromSector.addToken(unit);
      alphaFromSector.addToken(ExprTags.denominatorEnd);
      alphaFromSector.addToken(ExprTags.fractionEnd);
    }
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Sector.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value2);
    }
    return alphaFromSector.build(table);
  }

  /**
   * Both slots empty, the same as alphaFromSectorWith(null, null).
   */
  public FormatState alphaFromSector() {
    return alphaFromSectorWith(null, null);
  }

  // c = 2 * sqrt(r^2 - a^2)
  public FormatState chordWith(MathNode value1, MathNode value2) {
    // Unlike the cached formulas, a new builder is made on every call. value1 fills Radius and
    // value2 fills Apothem: r = 5 and a = 3 give 2·√(25 − 9) = 8.
    ExpressionBuilder formatter = new ExpressionBuilder(model);
    formatter.addFromToken(termAt(CircleQuantity2.Chord.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken("2");
    formatter.addToken("*");
    // sqrtStart is the prefix of the radius slot, so the root opens right before r and stays open
    // across both squared terms until sqrtEnd.
    formatter.addTokenWith(ExprTags.sqrtStart, CircleQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
    formatter.addToken(ExprTags.powStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.powEnd);
    formatter.addTokenWith(" - ", CircleQuantity2.Apothem.ordinal(), FormatMode.IfNotNaturalOrPI);
    formatter.addToken(ExprTags.powStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.powEnd);
    formatter.addToken(ExprTags.sqrtEnd);
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Apothem.ordinal(), value2);
    }
    return formatter.build(table);
  }

  /**
   * Both slots empty, the same as chordWith(null, null).
   */
  public FormatState chord() {
    return chordWith(null, null);
  }

  // a = (sqrt(4r^2 - c^2)) /2
  public FormatState apothemWith(MathNode value1, MathNode value2) {
    // Also rebuilt on every call. value1 fills Radius and value2 fills Chord: r = 5 and c = 8 give
    // √(100 − 64)/2 = 3.
    ExpressionBuilder formatter = new ExpressionBuilder(model);
    formatter.addFromToken(termAt(CircleQuantity2.Apothem.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    formatter.addToken(ExprTags.counterStart);
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken("4");
    formatter.addTokenWith("*", CircleQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
    formatter.addToken(ExprTags.powStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.powEnd);
    formatter.addTokenWith(" - ", CircleQuantity2.Chord.ordinal(), FormatMode.IfNotNaturalOrPI);
    formatter.addToken(ExprTags.powStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.powEnd);
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);
    // The puts below run Chord first and Radius second, but the keys differ, so the order has no
    // effect on the map.
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value2 != null) {
      table.put(CircleQuantity2.Chord.ordinal(), value2);
    }
    if (value1 != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value1);
    }
    return formatter.build(table);
  }

  /**
   * Both slots empty, the same as apothemWith(null, null).
   */
  public FormatState apothem() {
    return apothemWith(null, null);
  }

  /**
   * Rebuilt on every call. value1 fills Chord and value2 fills Apothem: c = 8 and a = 3 give √(64
   * + 36)/2 = 5.
   */
  public FormatState radiusFromChordApothemWith(MathNode value1, MathNode value2) {
    ExpressionBuilder formatter = new ExpressionBuilder(model);
    formatter.addFromToken(termAt(CircleQuantity2.Radius.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    formatter.addToken(ExprTags.counterStart);
    formatter.addTokenWith(ExprTags.sqrtStart, CircleQuantity2.Chord.ordinal(), FormatMode.IfNotNaturalOrPI);
    formatter.addToken(ExprTags.powStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.powEnd);
    // A plain token with no argument slot; the two squared terms on either side carry the slots.
    formatter.addToken(" + ");
    formatter.addToken("4");
    formatter.addTokenWith("*", CircleQuantity2.Apothem.ordinal(), FormatMode.IfNotNaturalOrPI);
    formatter.addToken(ExprTags.powStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.powEnd);
    formatter.addToken(ExprTags.sqrtEnd);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Chord.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Apothem.ordinal(), value2);
    }
    return formatter.build(table);
  }

  /**
   * Both slots empty, the same as radiusFromChordApothemWith(null, null).
   */
  public FormatState radiusFromChordApothem() {
    return radiusFromChordApothemWith(null, null);
  }

  /**
   * Shows P₁ = r·L/2, with value1 as Radius and value2 as Arc. r = 2 and L = π give 2π/2 = π.
   */
  public FormatState sectorFromRadiusArcWith(MathNode value1, MathNode value2) {
    if (sectorFromRadiusArc == null) {
      sectorFromRadiusArc = new ExpressionBuilder(model);
      sectorFromRadiusArc.addFromToken(termAt(CircleQuantity2.Sector.ordinal()));
      sectorFromRadiusArc.addToken(" = ");
      sectorFromRadiusArc.addToken(ExprTags.fractionStart);
      sectorFromRadiusArc.addTokenWith(ExprTags.counterStart, CircleQuantity2.Radius.ordinal(), FormatMode.IfNotSimpleOrRoot);
      sectorFromRadiusArc.addTokenWith("*", CircleQuantity2.Arc.ordinal(), FormatMode.IfNotSimpleOrRoot);
      sectorFromRadiusArc.addToken(ExprTags.counterEnd);
      sectorFromRadiusArc.addToken(ExprTags.denominatorStart);
      sectorFromRadiusArc.addToken("2");
      sectorFromRadiusArc.addToken(ExprTags.denominatorEnd);
      sectorFromRadiusArc.addToken(ExprTags.fractionEnd);
    }
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Arc.ordinal(), value2);
    }
    return sectorFromRadiusArc.build(table);
  }

  /**
   * Both slots empty, the same as sectorFromRadiusArcWith(null, null).
   */
  public FormatState sectorFromRadiusArc() {
    return sectorFromRadiusArcWith(null, null);
  }

  /**
   * Shows L = 2·P₁/r, with value1 as Radius and value2 as Sector. P₁ = π and r = 2 give 2π/2 = π.
   */
  public FormatState arcFromSectorWith(MathNode value1, MathNode value2) {
    if (arcFromSector == null) {
      arcFromSector = new ExpressionBuilder(model);
      arcFromSector.addFromToken(termAt(CircleQuantity2.Arc.ordinal()));
      arcFromSector.addToken(" = ");
      arcFromSector.addToken(ExprTags.fractionStart);
      arcFromSector.addToken(ExprTags.counterStart);
      arcFromSector.addToken("2");
      arcFromSector.addTokenWith("*", CircleQuantity2.Sector.ordinal(), FormatMode.IfNotSimpleOrRoot);
      arcFromSector.addToken(ExprTags.counterEnd);
      // Radius alone fills the denominator, hence NotDisplay, and denominatorEnd follows with
      // nothing in between.
      arcFromSector.addTokenWith(ExprTags.denominatorStart, CircleQuantity2.Radius.ordinal(), FormatMode.NotDisplay);
      arcFromSector.addToken(ExprTags.denominatorEnd);
      arcFromSector.addToken(ExprTags.fractionEnd);
    }
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Radius.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Sector.ordinal(), value2);
    }
    return arcFromSector.build(table);
  }

  /**
   * Both slots empty, the same as arcFromSectorWith(null, null).
   */
  public FormatState arcFromSector() {
    return arcFromSectorWith(null, null);
  }

  /**
   * Shows r = 2·P₁/L, with value1 as Arc and value2 as Sector. P₁ = π and L = π give 2π/π = 2.
   */
  public FormatState radiusFromSectorArcWith(MathNode value1, MathNode value2) {
    if (radiusFromSectorArc == null) {
      radiusFromSectorArc = new ExpressionBuilder(model);
      radiusFromSectorArc.addFromToken(termAt(CircleQuantity2.Radius.ordinal()));
      radiusFromSectorArc.addToken(" = ");
      radiusFromSectorArc.addToken(ExprTags.fractionStart);
      radiusFromSectorArc.addToken(ExprTags.counterStart);
      radiusFromSectorArc.addToken("2");
      radiusFromSectorArc.addTokenWith("*", CircleQuantity2.Sector.ordinal(), FormatMode.IfNotSimpleOrRoot);
      radiusFromSectorArc.addToken(ExprTags.counterEnd);
      radiusFromSectorArc.addTokenWith(ExprTags.denominatorStart, CircleQuantity2.Arc.ordinal(), FormatMode.NotDisplay);
      radiusFromSectorArc.addToken(ExprTags.denominatorEnd);
      radiusFromSectorArc.addToken(ExprTags.fractionEnd);
    }
    HashMap table = value1 != null || value2 != null ? new HashMap() : null;
    if (value1 != null) {
      table.put(CircleQuantity2.Arc.ordinal(), value1);
    }
    if (value2 != null) {
      table.put(CircleQuantity2.Sector.ordinal(), value2);
    }
    return radiusFromSectorArc.build(table);
  }

  /**
   * Both slots empty, the same as radiusFromSectorArcWith(null, null).
   */
  public FormatState radiusFromSectorArc() {
    return radiusFromSectorArcWith(null, null);
  }

  /**
   * Shows P₂ = α·π·r²/360 − r²·sin α/2, the sector area minus the triangle area. value1 fills
   * Radius and value2 fills Alpha: α = 90 and r = 2 give π − 4·1/2 = π − 2.
   */
  public FormatState segmentWith(MathNode value1, MathNode value2) {
    if (segment == null) {
      segment = new ExpressionBuilder(model);
      segment.addFromToken(termAt(CircleQuantity2.Segment.ordinal()));
      segment.addToken(" = ");
      segment.addToken(ExprTags.fractionStart);
      segment.addTokenWith(ExprTags.counterStart, CircleQuantity2.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
      segment.addToken("*");
      segment.addToken(unit);
      segment.addTokenWith("*", CircleQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
      segment.addToken(ExprTags.powStart);
      segment.addToken("2");
      segment.addToken(ExprTags.powEnd);
      segment.addToken(ExprTags.counterEnd);
      segment.addToken(ExprTags.denominatorStart);
      segment.addToken("360");
      segment.addToken(ExprTags.denominatorEnd);
      segment.addToken(ExprTags.fractionEnd);
      segment.addToken(" - ");
      segment.addToken(ExprTags.fractionStart);
      // Radius appears a second time here and Alpha again at the sine. Each ordinal has one map
      // entry, and that entry fills every slot with its key.
      segment.addTokenWith(ExprTags.counterStart, CircleQuantity2.Radius.ordinal(), FormatMode.IfNotNaturalOrPI);
      segment.addToken(ExprTags.powStart);
      segment.addToken("2");
      segment.addToken(ExprTags.powEnd);
      segment.addToken("*");
      // sinName is the prefix of the Alpha slot, so the sine applies directly to α.
      segment.addTokenWith(ExprTags.sinName, CircleQuantity2.Alpha.ordinal(), FormatMode.IfNotSimpleOrRoot);
      segment.addToken(ExprTags.counterEnd);
      segment.addToken(ExprTags.denominatorStart);
      segment.addToken("2");
      segment.addToken(ExprTags.denominatorEnd);
      segment.addToken(ExprTags.fractionEnd);
    }
    // Uses a typed map, but the rule is the same as elsewhere: null when both values are null,
    // otherwise only the non-null entries.
    HashMap<Integer, MathNode> table;
    if (value1 != null || value2 != null) {
      table = new HashMap<Integer, MathNode>();
      if (value1 != null) {
        table.put(CircleQuantity2.Radius.ordinal(), value1);
      }
      if (value2 != null) {
        table.put(CircleQuantity2.Alpha.ordinal(), value2);
      }
    }
    else {
      table =null;
    }
    return segment.build(table);
  }

  public FormatState segment() {
    return segmentWith(null, null);
  }

  // The formulas under the names that CircleSolver calls: "...Formula" is the symbolic form,
  // "...Substituted" the form with the given values (in the same order as "...With").
  public FormatState areaFormula() {
    // Pass-through; the cached builder from areaWith is shared, so both names give the same
    // layout.
    return areaWith(null);
  }

  public FormatState diameterFormula() {
    return diameterWith(null);
  }

  public FormatState perimeterFormula() {
    return perimeterWith(null);
  }

  public FormatState radiusFromDiameterFormula() {
    return radiusFromDiameterWith(null);
  }

  public FormatState radiusFromAreaFormula() {
    return radiusFromAreaWith(null);
  }

  public FormatState radiusFromPerimeterFormula() {
    return radiusFromPerimeterWith(null);
  }

  public FormatState areaSubstituted(MathNode value) {
    return areaWith(value);
  }

  public FormatState diameterSubstituted(MathNode value) {
    return diameterWith(value);
  }

  public FormatState perimeterSubstituted(MathNode value) {
    return perimeterWith(value);
  }

  public FormatState radiusFromDiameterSubstituted(MathNode value) {
    return radiusFromDiameterWith(value);
  }

  public FormatState radiusFromAreaSubstituted(MathNode value) {
    return radiusFromAreaWith(value);
  }

  public FormatState radiusFromPerimeterSubstituted(MathNode value) {
    return radiusFromPerimeterWith(value);
  }

  /**
   * The names list Sector before Alpha, matching radiusFromSectorAngleWith: value1 is Sector and
   * value2 is Alpha.
   */
  public FormatState radiusFromSectorAlphaFormula() {
    return radiusFromSectorAngleWith(null, null);
  }

  public FormatState radiusFromSectorAlphaSubstituted(MathNode value1, MathNode value2) {
    // Forwards value1 as Sector and value2 as Alpha without reordering.
    return radiusFromSectorAngleWith(value1, value2);
  }

  public FormatState arcFromRadiusAlphaFormula() {
    return arcWith(null, null);
  }

  public FormatState arcFromRadiusAlphaSubstituted(MathNode value1, MathNode value2) {
    // Forwards value1 as Radius and value2 as Alpha, matching arcWith.
    return arcWith(value1, value2);
  }

  public FormatState radiusFromArcAlphaFormula() {
    return radiusFromArcWith(null, null);
  }

  public FormatState radiusFromArcAlphaSubstituted(MathNode value1, MathNode value2) {
    // value1 is Arc and value2 is Alpha, as in radiusFromArcWith.
    return radiusFromArcWith(value1, value2);
  }

  public FormatState alphaFromArcRadiusFormula() {
    return alphaFromArcWith(null, null);
  }

  public FormatState alphaFromArcRadiusSubstituted(MathNode value1, MathNode value2) {
    // value1 is Arc and value2 is Radius, as in alphaFromArcWith.
    return alphaFromArcWith(value1, value2);
  }

  public FormatState sectorFromRadiusAlphaFormula() {
    return sectorFromAlphaRadiusWith(null, null);
  }

  public FormatState sectorFromRadiusAlphaSubstituted(MathNode value1, MathNode value2) {
    // value1 is Radius and value2 is Alpha, so this name and sectorFromAlphaRadiusWith take the
    // same order.
    return sectorFromAlphaRadiusWith(value1, value2);
  }

  public FormatState alphaFromSectorRadiusFormula() {
    return alphaFromSectorWith(null, null);
  }

  public FormatState alphaFromSectorRadiusSubstituted(MathNode value1, MathNode value2) {
    // value1 is Sector and value2 is Radius, as in alphaFromSectorWith.
    return alphaFromSectorWith(value1, value2);
  }

  public FormatState chordFormula() {
    return chordWith(null, null);
  }

  public FormatState chordSubstituted(MathNode value1, MathNode value2) {
    // value1 is Radius and value2 is Apothem; each call builds a new builder.
    return chordWith(value1, value2);
  }

  public FormatState apothemFormula() {
    return apothemWith(null, null);
  }

  public FormatState apothemSubstituted(MathNode value1, MathNode value2) {
    // value1 is Radius and value2 is Chord, as in apothemWith.
    return apothemWith(value1, value2);
  }

  public FormatState radiusFromChordApothemFormula() {
    return radiusFromChordApothemWith(null, null);
  }

  public FormatState radiusFromChordApothemSubstituted(MathNode value1, MathNode value2) {
    // value1 is Chord and value2 is Apothem, as in radiusFromChordApothemWith.
    return radiusFromChordApothemWith(value1, value2);
  }

  public FormatState sectorFromRadiusArcFormula() {
    return sectorFromRadiusArcWith(null, null);
  }

  public FormatState sectorFromRadiusArcSubstituted(MathNode value1, MathNode value2) {
    // value1 is Radius and value2 is Arc, as in sectorFromRadiusArcWith.
    return sectorFromRadiusArcWith(value1, value2);
  }

  public FormatState arcFromRadiusSectorFormula() {
    return arcFromSectorWith(null, null);
  }

  public FormatState arcFromRadiusSectorSubstituted(MathNode value1, MathNode value2) {
    // value1 is Radius and value2 is Sector, as in arcFromSectorWith.
    return arcFromSectorWith(value1, value2);
  }

  public FormatState radiusFromArcSectorFormula() {
    return radiusFromSectorArcWith(null, null);
  }

  public FormatState radiusFromArcSectorSubstituted(MathNode value1, MathNode value2) {
    // value1 is Arc and value2 is Sector, as in radiusFromSectorArcWith.
    return radiusFromSectorArcWith(value1, value2);
  }

  public FormatState segmentFormula() {
    return segmentWith(null, null);
  }

  public FormatState segmentSubstituted(MathNode value1, MathNode value2) {
    // value1 is Radius and value2 is Alpha, and each one fills both of its slots in the segment
    // layout.
    return segmentWith(value1, value2);
  }

  public String[] formulaFor(int index, MathNode value) {
    // Hands index and value unchanged to the inherited formatTerm and returns its array as is;
    // nothing here checks the index.
    return formatTerm(index, value);
  }
}
