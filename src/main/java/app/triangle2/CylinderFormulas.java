/*
 * Builds display formulas for the quantities of a cylinder: a label table, a table of symbol
 * tokens with colours and measure kinds, and one formula method per relation among radius, height,
 * areas and volume. Every formula method follows the same path. It creates a
 * math.ExpressionFormatter over the shared model and appends the left-hand term from termAt. It
 * then adds literal tokens and variable slots keyed by SolidQuantity ordinals, and finally calls
 * build with an optional map of substituted values. Each zero-argument overload passes two nulls,
 * so build then receives null. The ordinals used as slot and map keys must match those registered
 * by createVariables.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import i18n.Messages;
import math.ExprTags;
import math.FormatSpan;
import math.MathNode;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CylinderFormulas extends app.formula.ExpressionFormatter {
  public CylinderFormulas(
      ArgumentTable model,
      LinkedHashMap cache) {
    super();
    // model and cache are inherited fields, since neither is declared here. model is handed to
    // every math.ExpressionFormatter built below. Each formula method declares a local HashMap
    // also named cache that shadows this field, so the map given here is not the one passed to
    // build.
    this.model = model;
    this.cache = cache;
  }

  /**
   * Maps each SolidQuantity ordinal to a label looked up through Messages.get. The LinkedHashMap
   * keeps insertion order, so labels come back from radius first to the cross-section angle last.
   * A new map is built on every call, so one caller's changes never reach another's result.
   */
  public static LinkedHashMap variableLabels() {
    LinkedHashMap labels = new LinkedHashMap();
    labels.put(SolidQuantity.Radius.ordinal(), Messages.get("Promień podstawy"));
    labels.put(SolidQuantity.Height.ordinal(), Messages.get("Wysokość"));
    labels.put(SolidQuantity.Volume.ordinal(), Messages.get("Objętość"));
    labels.put(SolidQuantity.Area.ordinal(), Messages.get("Pole"));
    labels.put(SolidQuantity.Diameter.ordinal(), Messages.get("Średnica podstawy"));
    labels.put(SolidQuantity.PerimeterBase.ordinal(), Messages.get("Obwód podstawy"));
    labels.put(SolidQuantity.AreaBase.ordinal(), Messages.get("Pole podstawy"));
    labels.put(SolidQuantity.AreaLateral.ordinal(), Messages.get("Pole powierzchni bocznej"));
    labels.put(SolidQuantity.AreaCrossSection.ordinal(), Messages.get("Pole przekroju"));
    labels.put(SolidQuantity.DiagonalCrossSection.ordinal(), Messages.get("Przekątna przekroju"));
    labels.put(SolidQuantity.AngleCrossSection.ordinal(), Messages.get("Kąt między przekątną a podstawą"));
    return labels;
  }

  /**
   * Registers the display token, colour and measure kind of each cylinder quantity under its
   * ordinal. These are the same keys the formula methods use for their variable slots and value
   * maps. Eleven quantities are registered, the same eleven that variableLabels covers.
   */
  public static ArgumentTable createVariables() {
    ArgumentTable argumentTable = new ArgumentTable();
    argumentTable.putTokensWithDefault(
        SolidQuantity.Radius.ordinal(),
        new String[] {
            "r"
        },
        ColorPalette.defaultOrangeColor(),
        MeasureKind.Side);
    argumentTable.putTokensWithDefault(
        SolidQuantity.Height.ordinal(),
        new String[] {
            Messages.get("h")
        },
        ColorPalette.lightBlueColor(),
        MeasureKind.Side);
    argumentTable.putTokensWithDefault(
        SolidQuantity.Volume.ordinal(),
        new String[] {
            Messages.get("V")
        },
        ColorPalette.redDefaultColor(),
        MeasureKind.Area);
    argumentTable.putTokensWithDefault(
        SolidQuantity.Area.ordinal(),
        new String[] {
            Messages.get("P")
        },
        ColorPalette.redColor(),
        MeasureKind.Area);
    argumentTable.putTokensWithDefault(
        SolidQuantity.Diameter.ordinal(),
        new String[] {
            Messages.get("d")
        },
        ColorPalette.defaultOrangeColor(),
        MeasureKind.Side);
    argumentTable.putTokensWithDefault(
        SolidQuantity.PerimeterBase.ordinal(),
        new String[] {
            Messages.get("O\u2081")
        },
        ColorPalette.redFallbackColor(),
        MeasureKind.Area);
    argumentTable.putTokensWithDefault(
        SolidQuantity.AreaBase.ordinal(),
        new String[] {
            Messages.get("P\u2081")
        },
        ColorPalette.redColor(),
        MeasureKind.Area);
    argumentTable.putTokensWithDefault(
        SolidQuantity.AreaLateral.ordinal(),
        new String[] {
            Messages.get("P\u2082")
        },
        ColorPalette.redColor(),
        MeasureKind.Area);
    argumentTable.putTokensWithDefault(
        SolidQuantity.AreaCrossSection.ordinal(),
        new String[] {
            Messages.get("P\u2083")
        },
        ColorPalette.redColor(),
        MeasureKind.Area);
    argumentTable.putTokensWithDefault(
        SolidQuantity.DiagonalCrossSection.ordinal(),
        new String[] {
            Messages.get("b")
        },
        ColorPalette.defaultBlueColor(),
        MeasureKind.Side);
    argumentTable.putTokensWithDefault(
        SolidQuantity.AngleCrossSection.ordinal(),
        new String[] {
            Messages.get("α")
        },
        ColorPalette.violetColor(),
        MeasureKind.Angle);
    return argumentTable;
  }

  public FormatState baseAreaFormula() {
    return baseAreaFormula(null, null);
  }

  /**
   * Builds P₁ = (P − P₂) / 2, the base area from total and lateral area. The fraction is made of
   * paired start and end tags for fraction, numerator and denominator, which must stay balanced
   * and nested in this order. For P = 48π and P₂ = 30π the result is 18π / 2 = 9π, the base of a
   * radius-3 cylinder.
   */
  public FormatState baseAreaFormula(MathNode areaValue, MathNode areaLateralValue) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(SolidQuantity.AreaBase.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    // Each addTokenWith pairs a literal token with a variable ordinal and a format mode. Here the
    // total area slot rides on the numerator start tag with NotDisplay, while the lateral area
    // follows the minus sign with IfNotSimpleOrRoot.
    formatter.addTokenWith(
        ExprTags.counterStart,
        SolidQuantity.Area.ordinal(),
        FormatSpan.FormatMode.NotDisplay);
    formatter.addTokenWith(
        "-",
        SolidQuantity.AreaLateral.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);
    // The value map is created only when at least one value is given, and it holds only the
    // non-null ones, so build gets null when both are null. Every formula method below ends with
    // this same pattern.
    HashMap cache = null;
    if (areaValue != null || areaLateralValue != null) {
      cache = new HashMap();
      if (areaValue != null) {
        cache.put(SolidQuantity.Area.ordinal(), areaValue);
      }
      if (areaLateralValue != null) {
        cache.put(SolidQuantity.AreaLateral.ordinal(), areaLateralValue);
      }
    }
    return formatter.build(cache);
  }

  public FormatState totalAreaFormula() {
    return totalAreaFormula(null, null);
  }

  /**
   * Builds P = 2·P₁ + P₂. With P₁ = 9π and P₂ = 30π this gives 18π + 30π = 48π, the total area for
   * radius 3 and height 5.
   */
  public FormatState totalAreaFormula(MathNode areaBaseValue,
      MathNode areaLateralValue) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(SolidQuantity.Area.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken("2");
    formatter.addTokenWith(
        "*",
        SolidQuantity.AreaBase.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addTokenWith(
        "+",
        SolidQuantity.AreaLateral.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    HashMap cache = null;
    if (areaBaseValue != null || areaLateralValue != null) {
      cache = new HashMap();
      if (areaBaseValue != null) {
        cache.put(SolidQuantity.AreaBase.ordinal(), areaBaseValue);
      }
      if (areaLateralValue != null) {
        cache.put(SolidQuantity.AreaLateral.ordinal(), areaLateralValue);
      }
    }
    return formatter.build(cache);
  }

  public FormatState areaFromRadiusHeight() {
    return areaFromRadiusHeight(null, null);
  }

  /**
   * Builds P = 2πr(r + h), the total area written directly in radius and height. The radius slot
   * appears twice, after the first product and inside the parentheses, and both read the same map
   * key. For r = 3 and h = 5: 2π·3·(3 + 5) = 48π.
   */
  public FormatState areaFromRadiusHeight(MathNode radiusValue, MathNode heightValue) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(SolidQuantity.Area.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken("2");
    formatter.addToken("*");
    formatter.addToken(ExprTags.piSymbol);
    formatter.addTokenWith(
        "*",
        SolidQuantity.Radius.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken("*");
    formatter.addTokenWith(
        "(",
        SolidQuantity.Radius.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addTokenWith(
        "+",
        SolidQuantity.Height.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    // The closing parenthesis is a plain token and must follow the height slot to balance the
    // opening one attached to the second radius slot.
    formatter.addToken(")");
    HashMap cache = null;
    if (radiusValue != null || heightValue != null) {
      cache = new HashMap();
      if (radiusValue != null) {
        cache.put(SolidQuantity.Radius.ordinal(), radiusValue);
      }
      if (heightValue != null) {
        cache.put(SolidQuantity.Height.ordinal(), heightValue);
      }
    }
    return formatter.build(cache);
  }

  public FormatState lateralAreaFormula() {
    return lateralAreaFormula(null, null);
  }

  /**
   * Builds P₂ = P − 2·P₁, with the total area slot attached to the equals token itself rather than
   * to a separate token. For P = 48π and P₁ = 9π: 48π − 18π = 30π.
   */
  public FormatState lateralAreaFormula(MathNode areaValue, MathNode areaBaseValue) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(SolidQuantity.AreaLateral.ordinal()));
    formatter.addTokenWith(
        " = ",
        SolidQuantity.Area.ordinal(),
        FormatSpan.FormatMode.NotDisplay);
    formatter.addToken("-");
    formatter.addToken("2");
    formatter.addTokenWith(
        "*",
        SolidQuantity.AreaBase.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    HashMap cache = null;
    if (areaValue != null || areaBaseValue != null) {
      cache = new HashMap();
      if (areaValue != null) {
        cache.put(SolidQuantity.Area.ordinal(), areaValue);
      }
      if (areaBaseValue != null) {
        cache.put(SolidQuantity.AreaBase.ordinal(), areaBaseValue);
      }
    }
    return formatter.build(cache);
  }

  public FormatState lateralAreaFromRadiusHeight() {
    return lateralAreaFromRadiusHeight(null, null);
  }

  /**
   * Builds P₂ = 2πrh from radius and height. For r = 3 and h = 5 it gives 30π, matching the
   * lateral area derived from total and base area.
   */
  public FormatState lateralAreaFromRadiusHeight(MathNode radiusValue, MathNode heightValue) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(SolidQuantity.AreaLateral.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken("2");
    formatter.addToken("*");
    formatter.addToken(ExprTags.piSymbol);
    formatter.addTokenWith(
        "*",
        SolidQuantity.Radius.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addTokenWith(
        "*",
        SolidQuantity.Height.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    HashMap cache = null;
    if (radiusValue != null || heightValue != null) {
      cache = new HashMap();
      if (radiusValue != null) {
        cache.put(SolidQuantity.Radius.ordinal(), radiusValue);
      }
      if (heightValue != null) {
        cache.put(SolidQuantity.Height.ordinal(), heightValue);
      }
    }
    return formatter.build(cache);
  }

  public FormatState heightFromArea() {
    return heightFromArea(null, null);
  }

  /**
   * Builds h = P / (2πr) − r, which is 2πr(r + h) solved for height. The radius subtraction is
   * appended after the fraction end tag, so it stays outside the fraction. For P = 48π and r = 3:
   * 48π / 6π = 8, then 8 − 3 = 5.
   */
  public FormatState heightFromArea(MathNode areaValue, MathNode radiusValue) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(SolidQuantity.Height.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    formatter.addTokenWith(
        ExprTags.counterStart,
        SolidQuantity.Area.ordinal(),
        FormatSpan.FormatMode.NotDisplay);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("2");
    formatter.addToken("*");
    formatter.addToken(ExprTags.piSymbol);
    formatter.addTokenWith(
        "*",
        SolidQuantity.Radius.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);
    formatter.addTokenWith(
        "-",
        SolidQuantity.Radius.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    HashMap cache = null;
    if (areaValue != null || radiusValue != null) {
      cache = new HashMap();
      if (areaValue != null) {
        cache.put(SolidQuantity.Area.ordinal(), areaValue);
      }
      if (radiusValue != null) {
        cache.put(SolidQuantity.Radius.ordinal(), radiusValue);
      }
    }
    return formatter.build(cache);
  }

  public FormatState heightFromVolume() {
    return heightFromVolume(null, null);
  }

  /**
   * Builds h = V / (πr²). The radius uses IfNotNaturalOrPI rather than IfNotSimpleOrRoot, the same
   * mode used in every place where the radius is followed by the power tags. For V = 45π and r =
   * 3: 45π / 9π = 5.
   */
  public FormatState heightFromVolume(MathNode volumeValue, MathNode radiusValue) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(SolidQuantity.Height.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    formatter.addTokenWith(
        ExprTags.counterStart,
        SolidQuantity.Volume.ordinal(),
        FormatSpan.FormatMode.NotDisplay);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken(ExprTags.piSymbol);
    formatter.addTokenWith(
        "*",
        SolidQuantity.Radius.ordinal(),
        FormatSpan.FormatMode.IfNotNaturalOrPI);
    // The exponent 2 sits between powStart and powEnd right after the radius slot, so it squares
    // the radius, and both stay inside the denominator tags.
    formatter.addToken(ExprTags.powStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.powEnd);
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);
    HashMap cache = null;
    if (volumeValue != null || radiusValue != null) {
      cache = new HashMap();
      if (volumeValue != null) {
        cache.put(SolidQuantity.Volume.ordinal(), volumeValue);
      }
      if (radiusValue != null) {
        cache.put(SolidQuantity.Radius.ordinal(), radiusValue);
      }
    }
    return formatter.build(cache);
  }

  public FormatState radiusFromVolume() {
    return radiusFromVolume(null, null);
  }

  /**
   * Builds r = √(V / (πh)). The sqrt tags wrap the whole fraction, so sqrtStart must come before
   * fractionStart and sqrtEnd after fractionEnd. For V = 45π and h = 5: 45π / 5π = 9, whose root
   * is 3.
   */
  public FormatState radiusFromVolume(MathNode volumeValue, MathNode heightValue) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(SolidQuantity.Radius.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.sqrtStart);
    formatter.addToken(ExprTags.fractionStart);
    formatter.addTokenWith(
        ExprTags.counterStart,
        SolidQuantity.Volume.ordinal(),
        FormatSpan.FormatMode.NotDisplay);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken(ExprTags.piSymbol);
    formatter.addTokenWith(
        "*",
        SolidQuantity.Height.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);
    formatter.addToken(ExprTags.sqrtEnd);
    HashMap cache = null;
    if (volumeValue != null || heightValue != null) {
      cache = new HashMap();
      if (volumeValue != null) {
        cache.put(SolidQuantity.Volume.ordinal(), volumeValue);
      }
      if (heightValue != null) {
        cache.put(SolidQuantity.Height.ordinal(), heightValue);
      }
    }
    return formatter.build(cache);
  }

  public FormatState solveFor(int var) {
    return solveFor(var, null, null);
  }

  /**
   * Builds var = P₂ / (2π·b), the lateral area 2πrh solved for one factor. Only the radius ordinal
   * selects height as divisor; any other var, even one that is neither radius nor height, divides
   * by radius, while termAt(var) still gives the left side. aVal fills the lateral area slot and
   * bVal the chosen divisor, so bVal's meaning changes with var. For var = radius, P₂ = 30π and h
   * = 5: 30π / 10π = 3.
   */
  public FormatState solveFor(int var, MathNode aVal, MathNode bVal) {
    // The other factor of the lateral area: height when solving for radius, radius otherwise
    SolidQuantity b;
    if (var == SolidQuantity.Radius.ordinal()) {
      b = SolidQuantity.Height;
    } else {
      b = SolidQuantity.Radius;
    }
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(var));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    formatter.addTokenWith(
        ExprTags.counterStart,
        SolidQuantity.AreaLateral.ordinal(),
        FormatSpan.FormatMode.NotDisplay);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addToken(ExprTags.denominatorStart);
    formatter.addToken("2");
    formatter.addToken("*");
    formatter.addToken(ExprTags.piSymbol);
    formatter.addTokenWith(
        "*",
        b.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);
    HashMap cache = null;
    if (aVal != null || bVal != null) {
      cache = new HashMap();
      if (aVal != null) {
        cache.put(SolidQuantity.AreaLateral.ordinal(), aVal);
      }
      if (bVal != null) {
        cache.put(b.ordinal(), bVal);
      }
    }
    return formatter.build(cache);
  }

  public FormatState solveForVolumeTerm(int var) {
    return solveForVolumeTerm(var, null, null);
  }

  /**
   * Builds var = V / b, which is V = P₁·h solved for one factor. As in solveFor, only the base
   * area ordinal picks height as divisor, every other var divides by base area, and bVal is stored
   * under whichever ordinal b holds. No π is written because the relation is V = P₁·h, and the
   * divisor slot uses NotDisplay. For var = base area, V = 45π and h = 5: 45π / 5 = 9π.
   */
  public FormatState solveForVolumeTerm(int var, MathNode aVal, MathNode bVal) {
    // The other factor of the volume: height when solving for base area, base area otherwise
    SolidQuantity b;
    if (var == SolidQuantity.AreaBase.ordinal()) {
      b = SolidQuantity.Height;
    } else {
      b = SolidQuantity.AreaBase;
    }
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(var));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.fractionStart);
    formatter.addTokenWith(
        ExprTags.counterStart,
        SolidQuantity.Volume.ordinal(),
        FormatSpan.FormatMode.NotDisplay);
    formatter.addToken(ExprTags.counterEnd);
    formatter.addTokenWith(
        ExprTags.denominatorStart,
        b.ordinal(),
        FormatSpan.FormatMode.NotDisplay);
    formatter.addToken(ExprTags.denominatorEnd);
    formatter.addToken(ExprTags.fractionEnd);
    HashMap cache = null;
    if (aVal != null || bVal != null) {
      cache = new HashMap();
      if (aVal != null) {
        cache.put(SolidQuantity.Volume.ordinal(), aVal);
      }
      if (bVal != null) {
        cache.put(b.ordinal(), bVal);
      }
    }
    return formatter.build(cache);
  }

  public FormatState volumeFromBaseHeight() {
    return volumeFromBaseHeight(null, null);
  }

  /**
   * Builds V = P₁·h, with the base area slot attached to the equals token. For P₁ = 9π and h = 5
   * this gives 45π, the same volume that πr²h yields for r = 3.
   */
  public FormatState volumeFromBaseHeight(MathNode areaBaseValue, MathNode heightValue) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(SolidQuantity.Volume.ordinal()));
    formatter.addTokenWith(
        " = ",
        SolidQuantity.AreaBase.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    formatter.addTokenWith(
        "*",
        SolidQuantity.Height.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    HashMap cache = null;
    if (areaBaseValue != null || heightValue != null) {
      cache = new HashMap();
      if (areaBaseValue != null) {
        cache.put(SolidQuantity.AreaBase.ordinal(), areaBaseValue);
      }
      if (heightValue != null) {
        cache.put(SolidQuantity.Height.ordinal(), heightValue);
      }
    }
    return formatter.build(cache);
  }

  public FormatState cylinderVolumeFormula() {
    return cylinderVolumeFormula(null, null);
  }

  /**
   * Builds V = πr²h from radius and height. For r = 3 and h = 5: π·9·5 = 45π, the value that
   * heightFromVolume, radiusFromVolume and solveForVolumeTerm turn back into h = 5, r = 3 and P₁ =
   * 9π.
   */
  public FormatState cylinderVolumeFormula(MathNode radiusValue, MathNode heightValue) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    formatter.addFromToken(termAt(SolidQuantity.Volume.ordinal()));
    formatter.addToken(" = ");
    formatter.addToken(ExprTags.piSymbol);
    formatter.addTokenWith(
        "*",
        SolidQuantity.Radius.ordinal(),
        FormatSpan.FormatMode.IfNotNaturalOrPI);
    formatter.addToken(ExprTags.powStart);
    formatter.addToken("2");
    formatter.addToken(ExprTags.powEnd);
    formatter.addTokenWith(
        "*",
        SolidQuantity.Height.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    HashMap cache = null;
    if (radiusValue != null || heightValue != null) {
      cache = new HashMap();
      if (radiusValue != null) {
        cache.put(SolidQuantity.Radius.ordinal(), radiusValue);
      }
      if (heightValue != null) {
        cache.put(SolidQuantity.Height.ordinal(), heightValue);
      }
    }
    return formatter.build(cache);
  }
}
