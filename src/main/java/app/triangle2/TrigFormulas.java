/*
 * Builds display token sequences for trigonometric identities and for conversions between degrees
 * and radians. Each public formula method creates a fresh math.ExpressionFormatter over the shared
 * model, appends function names, literals and ExprTags markers for fractions, powers and roots,
 * and returns the FormatState made by build. Methods that take an index treat it as an AngleMode
 * ordinal and switch on that constant. Optional MathNode values go into a map keyed by ordinal,
 * which build receives alongside the slots opened with addTokenWith. Squared and cubed function
 * tokens come from two ArgumentTables: the squared table is filled in the constructor and the
 * cubed one on first use.
 */
package app.triangle2;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.formula.ArgumentTable;
import app.formula.FormatState;

import app.formula.MeasureKind;
import i18n.Messages;
import math.CompositeExpression;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan;
import math.FractionExpression;
import math.MathNode;
import math.PiTerm;
import math.SolutionSet;
import math.Symbol;

/**
 * Extends the app.formula formatter, whose model, cache and termAt are used here, while each
 * formula is assembled with the separately imported math.ExpressionFormatter builder.
 */
public class TrigFormulas extends app.formula.ExpressionFormatter {
  /**
   * Maps the Sine, Cosine, Tangent and Cotangent ordinals to the token sequence for that function
   * raised to the power 2 and applied to α. It is filled by the constructor, so
   * getDoubleAngleNames finds it on any constructed instance.
   */
  private ArgumentTable doubleAngleNames;
  /**
   * Same layout as doubleAngleNames but with exponent 3. It stays null until the first
   * getTripleAngleNames call builds it.
   */
  private ArgumentTable tripleAngleNames;

  /**
   * Stores the argument table and cache in the base-class fields, so every builder created later
   * reads the same model.
   */
  public TrigFormulas(ArgumentTable model, LinkedHashMap cache) {
    super();
    this.model = model;
    this.cache = cache;
    // The squared table must exist before any formula that calls getDoubleAngleNames runs, because
    // that getter does not build it on demand and would return null instead.
    this.initDoubleAngleNames();
  }

  /**
   * Fills the cubed-power table for the four trigonometric functions. The token order name,
   * powStart, "3", powEnd, α places the exponent between the function name and its argument, as in
   * sin³α.
   */
  private void initTripleAngleNames() {
    tripleAngleNames = new ArgumentTable();
    tripleAngleNames.putTokens(AngleMode.Sine.ordinal(), new String[] {
        ExprTags.sinName, ExprTags.powStart, "3", ExprTags.powEnd, "α" });
    tripleAngleNames.putTokens(AngleMode.Cosine.ordinal(), new String[] {
        ExprTags.cosName, ExprTags.powStart, "3", ExprTags.powEnd, "α" });
    tripleAngleNames.putTokens(AngleMode.Tangent.ordinal(), new String[] {
        ExprTags.tgName, ExprTags.powStart, "3", ExprTags.powEnd, "α" });
    tripleAngleNames.putTokens(AngleMode.Cotangent.ordinal(), new String[] {
        ExprTags.ctgName, ExprTags.powStart, "3", ExprTags.powEnd, "α" });
  }

  /**
   * Same token pattern as the cubed table with exponent "2". Angle ordinals (degrees, radians) get
   * no entry, so looking them up yields whatever getTokens returns for a missing key.
   */
  private void initDoubleAngleNames() {
    doubleAngleNames = new ArgumentTable();
    doubleAngleNames.putTokens(AngleMode.Sine.ordinal(), new String[] {
        ExprTags.sinName, ExprTags.powStart, "2", ExprTags.powEnd, "α" });
    doubleAngleNames.putTokens(AngleMode.Cosine.ordinal(), new String[] {
        ExprTags.cosName, ExprTags.powStart, "2", ExprTags.powEnd, "α" });
    doubleAngleNames.putTokens(AngleMode.Tangent.ordinal(), new String[] {
        ExprTags.tgName, ExprTags.powStart, "2", ExprTags.powEnd, "α" });
    doubleAngleNames.putTokens(AngleMode.Cotangent.ordinal(), new String[] {
        ExprTags.ctgName, ExprTags.powStart, "2", ExprTags.powEnd, "α" });
  }

  /**
   * Appends only the bare function-name token, with no argument. Callers add "α", "2α", a fraction
   * or a parenthesised sum after it. AngleInDegrees and AngleInRadians match no case, so for them
   * nothing is appended.
   */
  private void appendFunctionName(AngleMode angleName, ExpressionFormatter expr) {
    switch (angleName) {
    case Sine:
      expr.addToken(ExprTags.sinName);
      break;
    case Cosine:
      expr.addToken(ExprTags.cosName);
      break;
    case Tangent:
      expr.addToken(ExprTags.tgName);
      break;
    case Cotangent:
      expr.addToken(ExprTags.ctgName);
      break;
    }
  }

  /**
   * Returns a map from AngleMode ordinal to a localized label looked up through Messages.get.
   * LinkedHashMap keeps insertion order, so iteration goes degrees, radians, sine, cosine,
   * tangent, cotangent. Each call builds a new map.
   */
  public static LinkedHashMap createAngleLabels() {
    LinkedHashMap table = new LinkedHashMap();
    table.put(AngleMode.AngleInDegrees.ordinal(), Messages.get("Kąt (w stopniach)"));
    table.put(AngleMode.AngleInRadians.ordinal(), Messages.get("Kąt (w radianach)"));
    table.put(AngleMode.Sine.ordinal(), Messages.get("Sinus"));
    table.put(AngleMode.Cosine.ordinal(), Messages.get("Cosinus"));
    table.put(AngleMode.Tangent.ordinal(), Messages.get("Tangens"));
    table.put(AngleMode.Cotangent.ordinal(), Messages.get("Cotangens"));
    return table;
  }

  /**
   * Builds the default argument table with one entry per AngleMode ordinal: token text, display
   * colour and MeasureKind. Both angle entries are violet, the four function entries are orange,
   * and all six use MeasureKind.Angle. Function entries are two tokens, name then "α", which
   * termAt later resolves for the formulas.
   */
  public static ArgumentTable createDefaultTable() {
    ArgumentTable table = new ArgumentTable();
    table.putTokensWithDefault(AngleMode.AngleInDegrees.ordinal(),
        new String[] { Messages.get("α(°)") }, ColorPalette.violetColor(), MeasureKind.Angle);
    table.putTokensWithDefault(AngleMode.AngleInRadians.ordinal(),
        new String[] { Messages.get("α(rad)") }, ColorPalette.violetColor(), MeasureKind.Angle);
    table.putTokensWithDefault(AngleMode.Sine.ordinal(),
        new String[] { ExprTags.sinName, "α" }, ColorPalette.orangeColor(),
        MeasureKind.Angle);
    table.putTokensWithDefault(AngleMode.Cosine.ordinal(),
        new String[] { ExprTags.cosName, "α" }, ColorPalette.orangeColor(),
        MeasureKind.Angle);
    table.putTokensWithDefault(AngleMode.Tangent.ordinal(),
        new String[] { ExprTags.tgName, "α" }, ColorPalette.orangeColor(),
        MeasureKind.Angle);
    table.putTokensWithDefault(AngleMode.Cotangent.ordinal(),
        new String[] { ExprTags.ctgName, "α" }, ColorPalette.orangeColor(),
        MeasureKind.Angle);
    return table;
  }

  /**
   * Convenience form with no substituted value, so build gets a null map.
   */
  public FormatState toRadiansFormula() {
    return buildToRadiansFormula(null);
  }

  /**
   * Renders the degree term as a fraction: the radian slot times 180 in the numerator and π in the
   * denominator. For example, a value of π/2 gives (π/2·180)/π, which is 90.
   */
  public FormatState buildToRadiansFormula(MathNode value) {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    // addFromToken copies the resolved degree term from the model rather than a fixed string, so a
    // changed label or colour in the model shows up here.
    expr.addFromToken(termAt(AngleMode.AngleInDegrees.ordinal()));
    expr.addToken(" = ");
    expr.addToken(ExprTags.fractionStart);
    // The radian slot is opened on the numerator-start token with IfNotSimpleOrRoot. The chosen
    // format mode decides how the radian value or label is shown inside the product with 180.
    expr.addTokenWith(ExprTags.counterStart, AngleMode.AngleInRadians.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    expr.addToken("*");
    expr.addToken("180");
    expr.addToken(ExprTags.counterEnd);
    expr.addToken(ExprTags.denominatorStart);
    expr.addToken(ExprTags.piSymbol);
    expr.addToken(ExprTags.denominatorEnd);
    expr.addToken(ExprTags.fractionEnd);

    // The map stays null when no value is given, and a MathNode is registered under the radian
    // ordinal only when one is supplied. That ordinal matches the slot opened above, which is how
    // build pairs the value with its place.
    HashMap additionalTerms = null;
    if (value != null) {
      additionalTerms = new HashMap();
      additionalTerms.put(AngleMode.AngleInRadians.ordinal(), value);
    }

    return expr.build(additionalTerms);
  }

  /**
   * Convenience form with no substituted degree value.
   */
  public FormatState toDegreesFormula() {
    return buildToDegreesFormula(null);
  }

  /**
   * Mirror of buildToRadiansFormula: the radian term equals the degree slot times π over 180. For
   * example, 90 gives 90π/180, which is π/2.
   */
  public FormatState buildToDegreesFormula(MathNode value) {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    expr.addFromToken(termAt(AngleMode.AngleInRadians.ordinal()));
    expr.addToken(" = ");
    expr.addToken(ExprTags.fractionStart);
    // The degree ordinal both names the slot and keys the additionalTerms entry below; both must
    // change together or the value will not land in the numerator.
    expr.addTokenWith(ExprTags.counterStart, AngleMode.AngleInDegrees.ordinal(),
        FormatSpan.FormatMode.IfNotSimpleOrRoot);
    expr.addToken("*");
    expr.addToken(ExprTags.piSymbol);
    expr.addToken(ExprTags.counterEnd);
    expr.addToken(ExprTags.denominatorStart);
    expr.addToken("180");
    expr.addToken(ExprTags.denominatorEnd);
    expr.addToken(ExprTags.fractionEnd);

    HashMap additionalTerms = null;
    if (value != null) {
      additionalTerms = new HashMap();
      additionalTerms.put(AngleMode.AngleInDegrees.ordinal(), value);
    }
    return expr.build(additionalTerms);
  }

  /**
   * Writes a function as its cofunction of π/2 − α: sin as cos, cos as sin, tg as ctg and ctg as
   * tg. An index past the end of AngleMode.values() throws ArrayIndexOutOfBoundsException. The
   * degree and radian ordinals leave only "term = " after the switch.
   */
  public FormatState cofunctionIdentity(int index) {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    AngleMode angleName = AngleMode.values()[index];
    expr.addFromToken(termAt(index));
    expr.addToken(" = ");
    // π/2 is built as a CompositeExpression (π divided by the fraction 2) and flattened with
    // toStrings, so it renders in the math library's own fraction form rather than as hand-written
    // tokens.
    CompositeExpression halfPi = new CompositeExpression(new PiTerm(),
        CompositeExpression.Operator.Division);
    halfPi.addTerm(new FractionExpression(2L));
    switch (angleName) {
    case Sine:
      expr.addToken(ExprTags.cosName);
      expr.addToken("(");
      expr.addTokens(halfPi.toStrings());
      expr.addToken(" - ");
      expr.addToken("α");
      expr.addToken(")");
      break;
    case Cosine:
      expr.addToken(ExprTags.sinName);
      expr.addToken("(");
      expr.addTokens(halfPi.toStrings());
      expr.addToken(" - ");
      expr.addToken("α");
      expr.addToken(")");
      break;
    case Tangent:
      expr.addToken(ExprTags.ctgName);
      expr.addToken("(");
      expr.addTokens(halfPi.toStrings());
      expr.addToken(" - ");
      expr.addToken("α");
      expr.addToken(")");
      break;
    case Cotangent:
      expr.addToken(ExprTags.tgName);
      expr.addToken("(");
      expr.addTokens(halfPi.toStrings());
      expr.addToken(" - ");
      expr.addToken("α");
      expr.addToken(")");
      break;
    }
    return expr.build(null);
  }

  /**
   * Returns the fixed identity without reading any index or value.
   */
  public FormatState cosDoubleAngleViaSine() {
    // cos2α = 1 - 2*sin²α
    ExpressionFormatter expr = new ExpressionFormatter(model);
    // Left side is cos followed by the literal tokens "2" and "α", giving cos2α. The right side
    // takes sin²α from the squared table.
    appendFunctionName(AngleMode.Cosine, expr);
    expr.addToken("2");
    expr.addToken("α");
    expr.addToken(" = ");
    expr.addToken("1");
    expr.addToken(" - ");
    expr.addToken("2");
    expr.addToken("*");
    expr.addTokens(getDoubleAngleNames(AngleMode.Sine.ordinal()));

    return expr.build(null);
  }

  /**
   * Uses the default cosine form cos²α − sin²α.
   */
  public FormatState doubleAngleFormula(int index) {
    return doubleAngleVariant(index, false);
  }

  /**
   * Builds the double-angle identity for the function at index. switchCosine matters only for
   * Cosine, choosing between cos²α − sin²α and 2cos²α − 1. Single-power terms come from
   * termAt(...).getResolvedTokens(), while squared terms come from the squared table.
   */
  public FormatState doubleAngleVariant(int index, boolean switchCosine) {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    AngleMode angleName = AngleMode.values()[index];
    appendFunctionName(angleName, expr);
    expr.addToken("2");
    expr.addToken("α");
    expr.addToken(" = ");
    switch (angleName) {
    case Sine:
      expr.addToken("2");
      expr.addToken("*");
      // sin2α = 2·sinα·cosα, with each factor taken from the model so the model's current display
      // of sine and cosine is used.
      expr.addTokens(termAt(AngleMode.Sine.ordinal()).getResolvedTokens());
      expr.addToken("*");
      expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      break;
    case Cosine:
      // Both cosine forms read the squared table, which the constructor has already filled.
      if (!switchCosine) {
        expr.addTokens(getDoubleAngleNames(AngleMode.Cosine.ordinal()));
        expr.addToken(" - ");
        expr.addTokens(getDoubleAngleNames(AngleMode.Sine.ordinal()));
      } else {
        expr.addToken("2");
        expr.addToken("*");
        expr.addTokens(getDoubleAngleNames(AngleMode.Cosine.ordinal()));
        expr.addToken(" - ");
        expr.addToken("1");
      }
      break;
    // tg2α = 2tgα / (1 − tg²α), with the numerator and denominator wrapped in the fraction
    // markers.
    case Tangent:
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("2");
      expr.addToken("*");
      expr.addTokens(termAt(AngleMode.Tangent.ordinal()).getResolvedTokens());
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("1");
      expr.addToken(" - ");
      expr.addTokens(getDoubleAngleNames(AngleMode.Tangent.ordinal()));
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    // ctg2α = (ctg²α − 1) / (2ctgα). The squared term is in the numerator here, the reverse of the
    // tangent case.
    case Cotangent:
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addTokens(getDoubleAngleNames(AngleMode.Cotangent.ordinal()));
      expr.addToken(" - ");
      expr.addToken("1");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("2");
      expr.addToken("*");
      expr.addTokens(termAt(AngleMode.Cotangent.ordinal()).getResolvedTokens());
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    }
    return expr.build(null);
  }

  /**
   * Form with no substituted value, giving f²α = 1 − g²α with both squares taken from the table.
   */
  public FormatState pythagoreanIdentity(int index) {
    return pythagoreanIdentityWithSubstitution(index, null);
  }

  /**
   * The other function is cosine when index is Sine and sine otherwise. For example, Cosine gives
   * cos²α = 1 − sin²α. With a value, the subtracted square becomes the value slot followed by an
   * exponent 2.
   */
  public FormatState pythagoreanIdentityWithSubstitution(int index, MathNode value) {
    int otherIndex = (index == AngleMode.Sine.ordinal())
        ? AngleMode.Cosine.ordinal()
        : AngleMode.Sine.ordinal();

    ExpressionFormatter expr = new ExpressionFormatter(model);
    expr.addTokens(getDoubleAngleNames(index));
    expr.addToken(" = ");
    expr.addToken("1");
    // Without a value, the subtracted term is the ready-made squared token sequence.
    if (value == null) {
      expr.addToken(" - ");
      expr.addTokens(getDoubleAngleNames(otherIndex));
    } else {
      // The minus sign carries the slot for otherIndex with IfNotNaturalOrPI, and the power
      // markers follow. The substituted value therefore sits between " - " and the exponent 2,
      // displayed according to that mode.
      expr.addTokenWith(" - ", otherIndex, FormatSpan.FormatMode.IfNotNaturalOrPI);
      expr.addToken(ExprTags.powStart);
      expr.addToken("2");
      expr.addToken(ExprTags.powEnd);
    }

    // The value is keyed by otherIndex, the same ordinal as the slot above, so build puts it into
    // that slot.
    HashMap additionalTerms = null;
    if (value != null) {
      additionalTerms = new HashMap();
      additionalTerms.put(otherIndex, value);
    }

    return expr.build(additionalTerms);
  }

  /**
   * Left side is the squared function at index. The right side is only the slot for the other
   * function (cosine for Sine, sine otherwise), attached to " = " with NotDisplay, filled with
   * value when one is given.
   */
  public FormatState pythagoreanRearranged(int index, MathNode value) {
    int otherIndex = (index == AngleMode.Sine.ordinal())
        ? AngleMode.Cosine.ordinal()
        : AngleMode.Sine.ordinal();

    ExpressionFormatter expr = new ExpressionFormatter(model);
    expr.addTokens(getDoubleAngleNames(index));
    // Nothing follows the slot, so the value supplied under otherIndex makes up the whole right
    // side.
    expr.addTokenWith(" = ", otherIndex, FormatSpan.FormatMode.NotDisplay);

    HashMap additionalTerms = null;
    if (value != null) {
      additionalTerms = new HashMap();
      additionalTerms.put(otherIndex, value);
    }

    return expr.build(additionalTerms);
  }

  /**
   * Plain form: label on the left, fraction on the right, nothing substituted.
   */
  public FormatState tangentIdentity(int index) {
    return tangentIdentityVariant(index, false);
  }

  /**
   * value1 is passed as cosValue and value2 as sinValue; tangentValue stays null.
   */
  public FormatState tangentIdentityWithSubstitutions(int index, MathNode value1, MathNode value2) {
    return tangentIdentityGeneral(index, false, value1, value2, null);
  }

  /**
   * No values, only the switchCosine layout choice.
   */
  public FormatState tangentIdentityVariant(int index, boolean switchCosine) {
    return tangentIdentityGeneral(index, switchCosine, null, null, null);
  }

  /**
   * For Tangent the fraction is sine over cosine, and for any other index it is cosine over sine.
   * cosValue fills the firstIndex slot (numerator) and sinValue the secondIndex slot
   * (denominator), whichever functions those are. switchCosine moves the function at index from
   * the left side to after the fraction.
   */
  public FormatState tangentIdentityGeneral(int index, boolean switchCosine, MathNode cosValue,
      MathNode sinValue, MathNode tangentValue) {
    // firstIndex and secondIndex are always two different functions, so numerator and denominator
    // never share a slot.
    int firstIndex = (index == AngleMode.Tangent.ordinal())
        ? AngleMode.Sine.ordinal()
        : AngleMode.Cosine.ordinal();
    int secondIndex = (index == AngleMode.Tangent.ordinal())
        ? AngleMode.Cosine.ordinal()
        : AngleMode.Sine.ordinal();

    ExpressionFormatter expr = new ExpressionFormatter(model);
    // In the default layout the left side is either the model's tokens for index or, when
    // tangentValue is given, a slot for index so that value is shown instead.
    if (!switchCosine) {
      if (tangentValue != null) {
        expr.addTokenWith("", index, FormatSpan.FormatMode.NotDisplay);
      } else {
        expr.addTokens(termAt(index).getResolvedTokens());
      }
      expr.addToken(" = ");
    }

    // Numerator and denominator hold only slots with NotDisplay, opened on the fraction markers.
    // Their content comes from the model or from the values registered under the same ordinals.
    expr.addToken(ExprTags.fractionStart);
    expr.addTokenWith(ExprTags.counterStart, firstIndex, FormatSpan.FormatMode.NotDisplay);
    expr.addToken(ExprTags.counterEnd);
    expr.addTokenWith(ExprTags.denominatorStart, secondIndex, FormatSpan.FormatMode.NotDisplay);
    expr.addToken(ExprTags.denominatorEnd);
    expr.addToken(ExprTags.fractionEnd);

    // In the switched layout the slot for index follows " = ". It is opened whether or not
    // tangentValue is given, so the result reads fraction = function.
    if (switchCosine) {
      expr.addTokenWith(" = ", index, FormatSpan.FormatMode.NotDisplay);
    }

    HashMap additionalTerms = null;
    // A map is built only when at least one value exists, and only non-null values are added.
    // Build therefore receives null when all three are null.
    if (cosValue != null || sinValue != null || tangentValue != null) {
      additionalTerms = new HashMap();
      if (cosValue != null) {
        additionalTerms.put(firstIndex, cosValue);
      }
      if (sinValue != null) {
        additionalTerms.put(secondIndex, sinValue);
      }
      if (tangentValue != null) {
        additionalTerms.put(index, tangentValue);
      }
    }

    return expr.build(additionalTerms);
  }

  /**
   * Writes |f(α/2)| = √(…) with every right side in terms of cosα only. The bars are needed
   * because the square root gives only the magnitude, and the sign depends on where α/2 lies.
   */
  public FormatState halfAngleFormula(int index) {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    AngleMode angleName = AngleMode.values()[index];
    // The bars enclose the function name and the α/2 fraction, so the left side reads |sin(α/2)|
    // and similar.
    expr.addToken("|");
    appendFunctionName(angleName, expr);
    expr.addToken(ExprTags.fractionStart);
    expr.addToken(ExprTags.counterStart);
    expr.addToken("α");
    expr.addToken(ExprTags.counterEnd);
    expr.addToken(ExprTags.denominatorStart);
    expr.addToken("2");
    expr.addToken(ExprTags.denominatorEnd);
    expr.addToken(ExprTags.fractionEnd);
    expr.addToken("|");
    expr.addToken(" = ");
    switch (angleName) {
    // sin: (1 − cosα)/2 under the root. Cosine uses the same layout with " + ".
    case Sine:
      expr.addToken(ExprTags.sqrtStart);
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("1");
      expr.addToken(" - ");
      expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("2");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      expr.addToken(ExprTags.sqrtEnd);
      break;
    case Cosine:
      expr.addToken(ExprTags.sqrtStart);
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("1");
      expr.addToken(" + ");
      expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("2");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      expr.addToken(ExprTags.sqrtEnd);
      break;
    // tg: (1 − cosα)/(1 + cosα) under the root, and ctg reverses the two. The cosine tokens are
    // resolved again for each occurrence.
    case Tangent:
      expr.addToken(ExprTags.sqrtStart);
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("1");
      expr.addToken(" - ");
      expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("1");
      expr.addToken(" + ");
      expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      expr.addToken(ExprTags.sqrtEnd);
      break;
    case Cotangent:
      expr.addToken(ExprTags.sqrtStart);
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("1");
      expr.addToken(" + ");
      expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("1");
      expr.addToken(" - ");
      expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      expr.addToken(ExprTags.sqrtEnd);
      break;
    }
    return expr.build(null);
  }

  /**
   * Fixed product-to-sum identity sinα·cosβ = [sin(α − β) + sin(α + β)]/2. Only the left-side
   * names go through appendFunctionName; the right side writes sinName directly.
   */
  public FormatState sineProductFormula() {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    appendFunctionName(AngleMode.Sine, expr);
    expr.addToken("α");
    expr.addToken("*");
    appendFunctionName(AngleMode.Cosine, expr);
    expr.addToken("β");
    expr.addToken(" = ");

    expr.addToken(ExprTags.fractionStart);
    expr.addToken(ExprTags.counterStart);
    expr.addToken(ExprTags.sinName);
    expr.addToken("(");
    expr.addToken("α");
    expr.addToken(" - ");
    expr.addToken("β");
    expr.addToken(")");
    expr.addToken(" + ");
    expr.addToken(ExprTags.sinName);
    expr.addToken("(");
    expr.addToken("α");
    expr.addToken(" + ");
    expr.addToken("β");
    expr.addToken(")");
    expr.addToken(ExprTags.counterEnd);
    expr.addToken(ExprTags.denominatorStart);
    expr.addToken("2");
    expr.addToken(ExprTags.denominatorEnd);
    expr.addToken(ExprTags.fractionEnd);

    return expr.build(null);
  }

  /**
   * Product of the same function at α and β as a sum. Sine and cosine differ only in the sign
   * between the two cosines; tangent puts the difference over the sum. Cotangent, degree and
   * radian reach the default case, so the result stops after "=".
   */
  public FormatState differenceProductFormula(int index) {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    AngleMode angleName = AngleMode.values()[index];
    appendFunctionName(angleName, expr);
    expr.addToken("α");
    expr.addToken("*");
    appendFunctionName(angleName, expr);
    expr.addToken("β");
    expr.addToken(" = ");
    switch (angleName) {
    case Sine:
      // sinα*sinβ = [cos(α - β) - cos(α + β)]/2
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken(ExprTags.cosName);
      expr.addToken("(");
      expr.addToken("α");
      expr.addToken(" - ");
      expr.addToken("β");
      expr.addToken(")");
      expr.addToken(" - ");
      expr.addToken(ExprTags.cosName);
      expr.addToken("(");
      expr.addToken("α");
      expr.addToken(" + ");
      expr.addToken("β");
      expr.addToken(")");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("2");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    case Cosine:
      // cosα*cosβ = [cos(α - β) + cos(α + β)]/2
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken(ExprTags.cosName);
      expr.addToken("(");
      expr.addToken("α");
      expr.addToken(" - ");
      expr.addToken("β");
      expr.addToken(")");
      expr.addToken(" + ");
      expr.addToken(ExprTags.cosName);
      expr.addToken("(");
      expr.addToken("α");
      expr.addToken(" + ");
      expr.addToken("β");
      expr.addToken(")");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("2");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    case Tangent:
      // tgα*tgβ = [cos(α - β) - cos(α + β)]/
      // [cos(α - β) + cos(α + β)]
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken(ExprTags.cosName);
      expr.addToken("(");
      expr.addToken("α");
      expr.addToken(" - ");
      expr.addToken("β");
      expr.addToken(")");
      expr.addToken(" - ");
      expr.addToken(ExprTags.cosName);
      expr.addToken("(");
      expr.addToken("α");
      expr.addToken(" + ");
      expr.addToken("β");
      expr.addToken(")");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken(ExprTags.cosName);
      expr.addToken("(");
      expr.addToken("α");
      expr.addToken(" - ");
      expr.addToken("β");
      expr.addToken(")");
      expr.addToken(" + ");
      expr.addToken(ExprTags.cosName);
      expr.addToken("(");
      expr.addToken("α");
      expr.addToken(" + ");
      expr.addToken("β");
      expr.addToken(")");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    default:
      break;
    }
    return expr.build(null);
  }

  /**
   * Fixed identity sin²α + cos²α = 1, built from the squared table alone with no slots or values.
   */
  public FormatState pythagoreanSumFormula() {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    expr.addTokens(getDoubleAngleNames(AngleMode.Sine.ordinal()));
    expr.addToken(" + ");
    expr.addTokens(getDoubleAngleNames(AngleMode.Cosine.ordinal()));
    expr.addToken(" = ");
    expr.addToken("1");

    return expr.build(null);
  }

  /**
   * Only Sine and Cosine have right sides. For any other index the default case leaves the formula
   * ending at " = ".
   */
  public FormatState tangentDoubleAngleFormula(int index) {
    // sin2α and cos2α expressed through tgα
    ExpressionFormatter expr = new ExpressionFormatter(model);
    AngleMode angleName = AngleMode.values()[index];
    appendFunctionName(angleName, expr);
    expr.addToken("2");
    expr.addToken("α");
    expr.addToken(" = ");
    // Both fractions share the denominator 1 + tg²α taken from the squared table. Only the cosine
    // numerator differs, using 1 − tg²α instead of 2tgα.
    switch (angleName) {
    case Sine:
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("2");
      expr.addToken("*");
      expr.addTokens(termAt(AngleMode.Tangent.ordinal()).getResolvedTokens());
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("1");
      expr.addToken(" + ");
      expr.addTokens(getDoubleAngleNames(AngleMode.Tangent.ordinal()));
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    case Cosine:
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("1");
      expr.addToken(" - ");
      expr.addTokens(getDoubleAngleNames(AngleMode.Tangent.ordinal()));
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("1");
      expr.addToken(" + ");
      expr.addTokens(getDoubleAngleNames(AngleMode.Tangent.ordinal()));
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    default:
      break;
    }

    return expr.build(null);
  }

  /**
   * minus = true produces α + β and minus = false produces α − β. The same flag picks the signs on
   * the right, so the two sides always agree. For example, minus = true with Sine gives sin(α + β)
   * = sinα·cosβ + sinβ·cosα.
   */
  public FormatState sumDifferenceFormula(int index, boolean minus) {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    AngleMode angleName = AngleMode.values()[index];
    appendFunctionName(angleName, expr);
    expr.addToken("(");
    expr.addToken("α");
    expr.addToken((minus) ? " + " : " - ");
    expr.addToken("β");
    expr.addToken(")");
    expr.addToken(" = ");
    switch (angleName) {
    case Sine:
      expr.addToken(ExprTags.sinName);
      expr.addToken("α");
      expr.addToken("*");
      expr.addToken(ExprTags.cosName);
      expr.addToken("β");
      expr.addToken((minus) ? " + " : " - ");
      expr.addToken(ExprTags.sinName);
      expr.addToken("β");
      expr.addToken("*");
      expr.addToken(ExprTags.cosName);
      expr.addToken("α");
      break;
    // Cosine flips the sign: with minus = true, cos(α + β) = cosα·cosβ − sinα·sinβ.
    case Cosine:
      expr.addToken(ExprTags.cosName);
      expr.addToken("α");
      expr.addToken("*");
      expr.addToken(ExprTags.cosName);
      expr.addToken("β");
      expr.addToken((!minus) ? " + " : " - ");
      expr.addToken(ExprTags.sinName);
      expr.addToken("α");
      expr.addToken("*");
      expr.addToken(ExprTags.sinName);
      expr.addToken("β");
      break;
    // Tangent keeps the left-side sign in the numerator and uses the opposite sign in the
    // denominator. For example, minus = true gives (tgα + tgβ)/(1 − tgα·tgβ).
    case Tangent:
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken(ExprTags.tgName);
      expr.addToken("α");
      expr.addToken((minus) ? " + " : " - ");
      expr.addToken(ExprTags.tgName);
      expr.addToken("β");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("1");
      expr.addToken((minus) ? " - " : " + ");
      expr.addToken(ExprTags.tgName);
      expr.addToken("α");
      expr.addToken("*");
      expr.addToken(ExprTags.tgName);
      expr.addToken("β");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    // With minus = true this gives (ctgα·ctgβ − 1)/(ctgβ + ctgα). The signs in the numerator and
    // denominator are both reversed for α − β.
    case Cotangent:
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken(ExprTags.ctgName);
      expr.addToken("α");
      expr.addToken("*");
      expr.addToken(ExprTags.ctgName);
      expr.addToken("β");
      expr.addToken((minus) ? " - " : " + ");
      expr.addToken("1");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken(ExprTags.ctgName);
      expr.addToken("β");
      expr.addToken((minus) ? " + " : " - ");
      expr.addToken(ExprTags.ctgName);
      expr.addToken("α");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    }
    return expr.build(null);
  }

  /**
   * negative = true writes f(α) + f(β) and false writes f(α) − f(β), with the right side converted
   * to a product. For example, Sine with negative = true gives 2·sin((α + β)/2)·cos((α − β)/2),
   * and negative = false swaps which half-angle gets the minus.
   */
  public FormatState productSumFormula(int index, boolean negative) {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    AngleMode angleName = AngleMode.values()[index];
    appendFunctionName(angleName, expr);
    expr.addToken("α");
    expr.addToken((negative) ? " + " : " - ");
    appendFunctionName(angleName, expr);
    expr.addToken("β");
    expr.addToken(" = ");
    switch (angleName) {
    case Sine:
      expr.addToken("2");
      expr.addToken("*");
      expr.addToken(ExprTags.sinName);
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("α");
      expr.addToken((negative) ? " + " : " - ");
      expr.addToken("β");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("2");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      expr.addToken("*");
      expr.addToken(ExprTags.cosName);
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("α");
      expr.addToken((!negative) ? " + " : " - ");
      expr.addToken("β");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("2");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    case Cosine:
      // Only the cosine difference carries a leading minus: cosα − cosβ = −2·sin((α + β)/2)·sin((α
      // − β)/2). The sum uses cos in both factors, and the difference uses sin in both.
      if (!negative) {
        expr.addToken("-");
      }
      expr.addToken("2");
      expr.addToken("*");
      expr.addToken((negative) ? ExprTags.cosName : ExprTags.sinName);
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("α");
      expr.addToken(" + ");
      expr.addToken("β");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("2");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      expr.addToken("*");
      expr.addToken((negative) ? ExprTags.cosName : ExprTags.sinName);
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("α");
      expr.addToken(" - ");
      expr.addToken("β");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("2");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    // tgα ± tgβ = sin(α ± β)/(cosα·cosβ), with the sign inside the sine following negative.
    case Tangent:
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken(ExprTags.sinName);
      expr.addToken("(");
      expr.addToken("α");
      expr.addToken((negative) ? " + " : " - ");
      expr.addToken("β");
      expr.addToken(")");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken(ExprTags.cosName);
      expr.addToken("α");
      expr.addToken("*");
      expr.addToken(ExprTags.cosName);
      expr.addToken("β");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    // The sine argument lists β before α, so with negative = false it reads sin(β − α) over
    // sinα·sinβ. That matches ctgα − ctgβ.
    case Cotangent:
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken(ExprTags.sinName);
      expr.addToken("(");
      expr.addToken("β");
      expr.addToken((negative) ? " + " : " - ");
      expr.addToken("α");
      expr.addToken(")");
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken(ExprTags.sinName);
      expr.addToken("α");
      expr.addToken("*");
      expr.addToken(ExprTags.sinName);
      expr.addToken("β");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    }
    return expr.build(null);
  }

  /**
   * Builds the cubed table on first call, then returns the tokens stored for index. Only this
   * getter triggers that build, so other code should not read tripleAngleNames directly.
   */
  public String[] getTripleAngleNames(int index) {
    if (tripleAngleNames == null) {
      initTripleAngleNames();
    }
    return tripleAngleNames.getTokens(index);
  }

  /**
   * Unlike the cubed getter, this never builds its table. It returns null when the table is
   * absent, and that cannot happen after the constructor has run.
   */
  public String[] getDoubleAngleNames(int index) {
    String[] result = null;
    if (doubleAngleNames != null) {
      result = doubleAngleNames.getTokens(index);
    }
    return result;
  }

  /**
   * Applies parity to f(−α): cosine is even, so its right side is just cosα; sine, tangent and
   * cotangent are odd and get a leading "-". The degree and radian ordinals leave the formula
   * ending at " = ".
   */
  public FormatState negativeAngleFormula(int index) {
    // sin(-alpha) = -sin(alpha)
    ExpressionFormatter expr = new ExpressionFormatter(model);
    AngleMode angleName = AngleMode.values()[index];
    appendFunctionName(angleName, expr);
    expr.addToken("(");
    expr.addToken("-");
    expr.addToken("α");
    expr.addToken(")");
    expr.addToken(" = ");
    switch (angleName) {
    case Sine:
      expr.addToken("-");
      expr.addTokens(termAt(index).getResolvedTokens());
      break;
    case Cosine:
      expr.addTokens(termAt(index).getResolvedTokens());
      break;
    case Tangent:
      expr.addToken("-");
      expr.addTokens(termAt(index).getResolvedTokens());
      break;
    case Cotangent:
      expr.addToken("-");
      expr.addTokens(termAt(index).getResolvedTokens());
      break;
    }

    return expr.build(null);
  }

  /**
   * Plain form with no substituted value.
   */
  public FormatState reciprocalTangentFormula(int index) {
    return reciprocalTangentWithSubstitution(index, null);
  }

  /**
   * Writes the function at index as 1 over the other of tangent and cotangent. The denominator
   * slot takes value when one is given.
   */
  public FormatState reciprocalTangentWithSubstitution(int index, MathNode value) {
    // Only Tangent maps to Cotangent; every other index, including Cotangent, maps to Tangent.
    int secondIndex = (index == AngleMode.Tangent.ordinal())
        ? AngleMode.Cotangent.ordinal()
        : AngleMode.Tangent.ordinal();

    ExpressionFormatter expr = new ExpressionFormatter(model);
    expr.addFromToken(termAt(index));
    expr.addToken(" = ");
    expr.addToken(ExprTags.fractionStart);
    expr.addToken(ExprTags.counterStart);
    expr.addToken("1");
    expr.addToken(ExprTags.counterEnd);
    // The denominator is a NotDisplay slot on the denominator-start marker. Its content is the
    // model term or the value registered under secondIndex.
    expr.addTokenWith(ExprTags.denominatorStart, secondIndex, FormatSpan.FormatMode.NotDisplay);
    expr.addToken(ExprTags.denominatorEnd);
    expr.addToken(ExprTags.fractionEnd);

    HashMap additionalTerms = null;
    if (value != null) {
      additionalTerms = new HashMap();
      additionalTerms.put(secondIndex, value);
    }

    return expr.build(additionalTerms);
  }

  public FormatState tangentSumFormula(int index, boolean switchCosine) {
    // tg(α/2) = (1 - cosα)/sinα = sinα/(1 + cosα)
    // ctg(α/2) = (1 + cosα)/sinα = sinα/(1 - cosα)
    ExpressionFormatter expr = new ExpressionFormatter(model);
    AngleMode angleName = AngleMode.values()[index];
    appendFunctionName(angleName, expr);
    expr.addToken(ExprTags.fractionStart);
    expr.addToken(ExprTags.counterStart);
    expr.addToken("α");
    expr.addToken(ExprTags.counterEnd);
    expr.addToken(ExprTags.denominatorStart);
    expr.addToken("2");
    expr.addToken(ExprTags.denominatorEnd);
    expr.addToken(ExprTags.fractionEnd);
    expr.addToken(" = ");
    // switchCosine selects the second form of each half-angle identity listed above. Sine, Cosine
    // and the angle ordinals fall to the default case and end at " = ".
    switch (angleName) {
    case Tangent:
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      if (!switchCosine) {
        expr.addToken("1");
        expr.addToken(" - ");
        expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      } else {
        expr.addTokens(termAt(AngleMode.Sine.ordinal()).getResolvedTokens());
      }
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      if (!switchCosine) {
        expr.addTokens(termAt(AngleMode.Sine.ordinal()).getResolvedTokens());
      } else {
        expr.addToken("1");
        expr.addToken(" + ");
        expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      }
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    case Cotangent:
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      if (!switchCosine) {
        expr.addToken("1");
        expr.addToken(" + ");
        expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      } else {
        expr.addTokens(termAt(AngleMode.Sine.ordinal()).getResolvedTokens());
      }
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      if (!switchCosine) {
        expr.addTokens(termAt(AngleMode.Sine.ordinal()).getResolvedTokens());
      } else {
        expr.addToken("1");
        expr.addToken(" - ");
        expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      }
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    default:
      break;
    }

    return expr.build(null);
  }

  /**
   * Fixed identity tgα·ctgα = 1.
   */
  public FormatState tangentCotangentProduct() {
    // tgα*ctgα = 1
    ExpressionFormatter expr = new ExpressionFormatter(model);
    // Each factor is an empty token tied by addTokenAt to the tangent or cotangent ordinal, so the
    // shown text comes from the model rather than a literal.
    expr.addTokenAt("", AngleMode.Tangent.ordinal());
    expr.addToken("*");
    expr.addTokenAt("", AngleMode.Cotangent.ordinal());
    expr.addToken(" = ");
    expr.addToken("1");

    return expr.build(null);
  }

  /**
   * Writes the model term at index equal to the slot with ordinal 1, which value fills when given.
   * With integral set and a value that is not NaN, a localized suffix built around
   * SolutionSet.elementSymbol is appended to state the integer parameter k.
   */
  public FormatState constrainedValueFormula(int index, MathNode value, boolean integral) {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    expr.addFromToken(termAt(index));
    // The slot uses the fixed ordinal 1 rather than index, and the additionalTerms key below must
    // stay equal to it.
    expr.addTokenWith(" = ", 1, FormatSpan.FormatMode.NotDisplay);

    HashMap additionalTerms = null;
    if (value != null) {
      additionalTerms = new HashMap();
      additionalTerms.put(1, value);
      // The suffix is added only inside the non-null branch. A null value or a NaN value therefore
      // never gets it, even when integral is true.
      if (integral && !Symbol.isNaN(value)) {
        expr.addToken(Messages.get(" dla  "));
        expr.addToken(Messages.get("k"));
        expr.addToken(SolutionSet.elementSymbol);
        expr.addToken(Messages.get("Z"));
      }
    }

    return expr.build(additionalTerms);
  }

  /**
   * Uses both power tables: cubes come from the lazily built cubed table, and the tangent and
   * cotangent denominators use the squared table. Degree and radian ordinals leave the formula
   * ending at " = ".
   */
  public FormatState tripleAngleFormula(int index) {
    ExpressionFormatter expr = new ExpressionFormatter(model);
    AngleMode angleName = AngleMode.values()[index];
    appendFunctionName(angleName, expr);
    expr.addToken("3");
    expr.addToken("α");
    expr.addToken(" = ");
    switch (angleName) {
    case Sine:
      // sin3α = 3*sinα - 4*sin³α
      expr.addToken("3");
      expr.addToken("*");
      expr.addTokens(termAt(AngleMode.Sine.ordinal()).getResolvedTokens());
      expr.addToken(" - ");
      expr.addToken("4");
      expr.addToken("*");
      // This is the first place in the class that can trigger the lazy build of the cubed table.
      expr.addTokens(getTripleAngleNames(AngleMode.Sine.ordinal()));
      break;
    case Cosine:
      // cos3α = 4*cos³α - 3*cosα
      expr.addToken("4");
      expr.addToken("*");
      expr.addTokens(getTripleAngleNames(AngleMode.Cosine.ordinal()));
      expr.addToken(" - ");
      expr.addToken("3");
      expr.addToken("*");
      expr.addTokens(termAt(AngleMode.Cosine.ordinal()).getResolvedTokens());
      break;
    case Tangent:
      // tg3α = (3*tgα - tg³α)/(1 - 3*tg²α)
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addToken("3");
      expr.addToken("*");
      expr.addTokens(termAt(AngleMode.Tangent.ordinal()).getResolvedTokens());
      expr.addToken(" - ");
      expr.addTokens(getTripleAngleNames(AngleMode.Tangent.ordinal()));
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("1");
      expr.addToken(" - ");
      expr.addToken("3");
      expr.addToken("*");
      expr.addTokens(getDoubleAngleNames(AngleMode.Tangent.ordinal()));
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    case Cotangent:
      // ctg3α = (ctg³α - 3*ctgα)/(3*ctg²α - 1)
      expr.addToken(ExprTags.fractionStart);
      expr.addToken(ExprTags.counterStart);
      expr.addTokens(getTripleAngleNames(AngleMode.Cotangent.ordinal()));
      expr.addToken(" - ");
      expr.addToken("3");
      expr.addToken("*");
      expr.addTokens(termAt(AngleMode.Cotangent.ordinal()).getResolvedTokens());
      expr.addToken(ExprTags.counterEnd);
      expr.addToken(ExprTags.denominatorStart);
      expr.addToken("3");
      expr.addToken("*");
      expr.addTokens(getDoubleAngleNames(AngleMode.Cotangent.ordinal()));
      expr.addToken(" - ");
      expr.addToken("1");
      expr.addToken(ExprTags.denominatorEnd);
      expr.addToken(ExprTags.fractionEnd);
      break;
    }
    return expr.build(null);
  }
}
