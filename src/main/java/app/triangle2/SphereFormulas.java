/*
 * Builds display formulas for quantities of a sphere and of its sector, segment and cap. Each
 * formula is a FormatState made from markup written into a math.ExpressionFormatter. Every
 * quantity is keyed by its SphereQuantity ordinal. getLabels maps those keys to translated names,
 * createVariables registers a symbol, colour and measure kind for each key in an ArgumentTable,
 * and each formula method writes a target term, " = " and a right-hand side whose variables use
 * the same keys. Most formulas come in a short form that passes nulls and a long form that takes
 * MathNode values; the long form gathers the values into a map keyed by ordinal and hands it to
 * build. Within a method the structural tags (FRACTION, NUMERATOR, DENOMINATOR, ROOT, POWER and
 * their END tags) must be opened and closed in strict nesting order, so appends cannot be
 * reordered freely.
 */
package app.triangle2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.MeasureKind;
import math.ExprTags;
import math.ExpressionFormatter;
import math.MathNode;
import i18n.Messages;

import static math.FormatSpan.DisplayMode.IfNotNaturalOrPI;
import static math.FormatSpan.DisplayMode.IfNotSimple;
import static math.FormatSpan.DisplayMode.IfNotSimpleOrRoot;
import static math.FormatSpan.DisplayMode.NotDisplay;

/**
 * Each formula method builds its result in a new local math.ExpressionFormatter over the model
 * field, so the markup of one formula never leaks into another. The superclass
 * app.formula.ExpressionFormatter shares only its simple name with the math formatter used inside
 * the methods; they are different types.
 */
public class SphereFormulas extends app.formula.ExpressionFormatter {
  
  /**
   * Stores the argument table and the cache map in fields this class does not declare. The table
   * is passed to every formula formatter. The ordinals the formula methods append are the keys
   * that createVariables registers, so a table built there matches them.
   */
  public SphereFormulas(ArgumentTable model, LinkedHashMap cache) {
    this.model = model;
    this.cache = cache;
  }

  /**
   * Returns a new LinkedHashMap on each call, keyed by SphereQuantity ordinal, so iteration
   * follows put order from Radius to CapArea. Here SectorVolume is put before SectorArea, while
   * createVariables registers them the other way round. Labels are translated at call time.
   */
  public static LinkedHashMap getLabels() {
    LinkedHashMap labels = new LinkedHashMap();
    labels.put(SphereQuantity.Radius.ordinal(), Messages.translate("Promień"));    
    labels.put(SphereQuantity.Diameter.ordinal(), Messages.translate("Średnica"));
    labels.put(SphereQuantity.Volume.ordinal(), Messages.translate("Objętość"));
    labels.put(SphereQuantity.Area.ordinal(), Messages.translate("Pole"));
    labels.put(SphereQuantity.AreaGreatCircle.ordinal(), Messages.translate("Pole koła wielkiego"));
    labels.put(SphereQuantity.PerimeterGreatCircle.ordinal(), Messages.translate("Obwód koła wielkiego"));
    labels.put(SphereQuantity.SectorVolume.ordinal(), Messages.translate("Objętość wycinka kuli"));
    labels.put(SphereQuantity.SectorArea.ordinal(), Messages.translate("Pole wycinka kuli"));
    labels.put(SphereQuantity.SegmentRadius.ordinal(), Messages.translate("Promień podstawy odcinka kuli"));
    labels.put(SphereQuantity.SegmentHeight.ordinal(), Messages.translate("Wysokość odcinka kuli"));
    labels.put(SphereQuantity.SegmentVolume.ordinal(), Messages.translate("Objętość odcinka kuli"));
    labels.put(SphereQuantity.SegmentArea.ordinal(), Messages.translate("Pole odcinka kuli"));
    labels.put(SphereQuantity.CapArea.ordinal(), Messages.translate("Pole czaszy kuli"));
    return labels;    
  }
  
  /**
   * Registers the same thirteen SphereQuantity keys as getLabels, in a new table on each call.
   * Each key gets a one-element symbol array, a ColorPalette colour and a MeasureKind. Every
   * symbol except R is passed through Messages.translate, so the letters shown can depend on the
   * language.
   */
  public static ArgumentTable createVariables() {
    ArgumentTable model = new ArgumentTable();
    model.putTokensWithDefault(SphereQuantity.Radius.ordinal(), new String[]{"R"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);    
    model.putTokensWithDefault(SphereQuantity.Diameter.ordinal(), new String[]{Messages.translate("D")}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
    model.putTokensWithDefault(SphereQuantity.Volume.ordinal(), new String[]{Messages.translate("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
    model.putTokensWithDefault(SphereQuantity.Area.ordinal(), new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
    model.putTokensWithDefault(SphereQuantity.AreaGreatCircle.ordinal(), new String[]{Messages.translate("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
    model.putTokensWithDefault(SphereQuantity.PerimeterGreatCircle.ordinal(), new String[]{Messages.translate("O₁")}, ColorPalette.redFallbackColor(), MeasureKind.Area);
    model.putTokensWithDefault(SphereQuantity.SectorArea.ordinal(), new String[]{Messages.translate("P₂")}, ColorPalette.redColor(), MeasureKind.Area);
    model.putTokensWithDefault(SphereQuantity.SectorVolume.ordinal(), new String[]{Messages.translate("V₂")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
    model.putTokensWithDefault(SphereQuantity.SegmentRadius.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
    model.putTokensWithDefault(SphereQuantity.SegmentHeight.ordinal(), new String[]{Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
    model.putTokensWithDefault(SphereQuantity.SegmentArea.ordinal(), new String[]{Messages.translate("P₃")}, ColorPalette.redColor(), MeasureKind.Area);
    model.putTokensWithDefault(SphereQuantity.SegmentVolume.ordinal(), new String[]{Messages.translate("V₃")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
    model.putTokensWithDefault(SphereQuantity.CapArea.ordinal(), new String[]{Messages.translate("P₄")}, ColorPalette.redColor(), MeasureKind.Area);    
    return model;
  }
  /**
   * Renders the formula with symbols only. With both values null, build receives a null map rather
   * than an empty one.
   */
  public FormatState segmentRadiusFromRadiusHeight() {
   return segmentRadiusFromRadiusHeight(null,null);
  }
  // a = sqrt(h*(2R-h))
  public FormatState segmentRadiusFromRadiusHeight(MathNode rRadius, MathNode rH) {
    // Sample sphere used throughout: R = 5 and h = 2 give a = sqrt(2*(2*5-2)) = sqrt(16) = 4. The
    // later examples reuse these numbers, so their results agree with each other.
    ExpressionFormatter f = new ExpressionFormatter(model);    
    // The target quantity's term comes first, then the " = " separator. Every formula method below
    // follows this pattern.
    f.appendTerm(termAt(SphereQuantity.SegmentRadius.ordinal()));
    f.append(" = ");
    // ExprTags.ROOT is passed as the prefix of h, which opens the root here. ROOT_END after the
    // closing parenthesis closes it, so the whole product h*(2R-h) sits under the root.
    f.appendVariable(ExprTags.ROOT, SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    f.append("*");    
    f.append("(");
    f.append("2");
    f.appendVariable("*", SphereQuantity.Radius.ordinal(), IfNotSimpleOrRoot);
    f.appendVariable("-", SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    f.append(")");        
    f.append(ExprTags.ROOT_END);    
    // A map is made only if at least one value is non-null. Only the supplied values go into it,
    // keyed by ordinal, so a value left out stays absent rather than being mapped to null.
    HashMap rVarValues=null;
    if (rRadius!=null || rH!=null) {
      rVarValues = new HashMap();
      if (rRadius!=null) rVarValues.put(SphereQuantity.Radius.ordinal(), rRadius);
      if (rH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rH);
    }    
    // build combines the accumulated markup with the optional values to produce the returned
    // FormatState.
    return f.build(rVarValues);
  }
  public FormatState segmentRadiusFromSegmentArea() {
    return segmentRadiusFromSegmentArea(null,null);
  }
  // a = sqrt((P3-P4)/pi)
  public FormatState segmentRadiusFromSegmentArea(MathNode rP3, MathNode rP4) {
    // Sample: P3 = 36π and P4 = 20π give sqrt((36π-20π)/π) = sqrt(16) = 4, the same a as above.
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.SegmentRadius.ordinal()));
    f.append(" = ");
    f.append(ExprTags.ROOT);
    f.append(ExprTags.FRACTION);
    // P3 opens the numerator through the NUMERATOR prefix with NotDisplay. In this file NotDisplay
    // is used only for a variable that opens a slot. P4 follows with the minus sign as its prefix,
    // and NUMERATOR_END closes the slot after it.
    f.appendVariable(ExprTags.NUMERATOR,SphereQuantity.SegmentArea.ordinal(), NotDisplay);
    f.appendVariable("-",SphereQuantity.CapArea.ordinal(), IfNotSimpleOrRoot);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append(ExprTags.PI);
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    f.append(ExprTags.ROOT_END);
    HashMap rVarValues=null;
     if (rP3!=null || rP4!=null) {
       rVarValues = new HashMap();
       if (rP3!=null) rVarValues.put(SphereQuantity.SegmentArea.ordinal(), rP3);
       if (rP4!=null) rVarValues.put(SphereQuantity.CapArea.ordinal(), rP4);
     }    
    return f.build(rVarValues);
  }
  public FormatState segmentRadiusFromSegmentVolume() {
    return segmentRadiusFromSegmentVolume(null,null);
  }
  // a = sqrt(2V3/(pi*h) - h^2/3)
  public FormatState segmentRadiusFromSegmentVolume(MathNode rV2, MathNode rH) {
    // Sample: V3 = 52π/3 and h = 2 give 2*(52π/3)/(2π) - 4/3 = 52/3 - 4/3 = 16, so a = 4. The
    // first fraction must be closed before "-" so the subtraction stays outside it.
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.SegmentRadius.ordinal()));
    f.append(" = ");
    f.append(ExprTags.ROOT);
    f.append(ExprTags.FRACTION);
    f.append(ExprTags.NUMERATOR);
    f.append("2");
    f.appendVariable("*", SphereQuantity.SegmentVolume.ordinal(), IfNotSimpleOrRoot);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    f.append("-");
    f.append(ExprTags.FRACTION);
    // h takes IfNotNaturalOrPI because an exponent follows it. Each variable in this file that is
    // squared or cubed uses that mode.
    f.appendVariable(ExprTags.NUMERATOR, SphereQuantity.SegmentHeight.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("3");
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    f.append(ExprTags.ROOT_END);
    HashMap rVarValues=null;
     // The first argument, named rV2, is stored under SegmentVolume, the quantity this formula
     // reads. rH goes under SegmentHeight.
     if (rH!=null || rV2!=null) {
       rVarValues = new HashMap();
       if (rH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rH);
       if (rV2!=null) rVarValues.put(SphereQuantity.SegmentVolume.ordinal(), rV2);
     }    
    return f.build(rVarValues);
  }
  public FormatState segmentVolumeFromSegmentRadius() {
    return segmentVolumeFromSegmentRadius(null,null);
  }  
  //   pi*h*(3a^2+h^2)
  //   ---------------
  //          6
  public FormatState segmentVolumeFromSegmentRadius(MathNode rH, MathNode rA) {
    // Sample: h = 2 and a = 4 give π*2*(3*16+4)/6 = 104π/6 = 52π/3. This matches
    // segmentVolumeFromRadius for R = 5.
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.SegmentVolume.ordinal()));
    f.append(" = ");
    f.append(ExprTags.FRACTION);
    f.append(ExprTags.NUMERATOR);
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    f.append("*");
    f.append("(");
    f.append("3");
    // a and h are each squared right after being appended. appendExponent acts on the variable
    // just written, so each exponent must follow its own variable.
    f.appendVariable("*", SphereQuantity.SegmentRadius.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.appendVariable("+", SphereQuantity.SegmentHeight.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.append(")");
    f.append(ExprTags.NUMERATOR_END);    
    f.append(ExprTags.DENOMINATOR);
    f.append("6");
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    HashMap rVarValues=null;
     // The parameter order is (h, a), with height first, unlike the (R, h) order of
     // segmentVolumeFromRadius.
     if (rH!=null || rA!=null) {
       rVarValues = new HashMap();
       if (rH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rH);
       if (rA!=null) rVarValues.put(SphereQuantity.SegmentRadius.ordinal(), rA);
     }    
    return f.build(rVarValues);
  }
  public FormatState segmentVolumeFromRadius() {
    return segmentVolumeFromRadius(null,null);
  }
  //   V3 = pi*h^2/3 * (3R-h)
  public FormatState segmentVolumeFromRadius(MathNode rRadius, MathNode rH) {
    // Sample: R = 5 and h = 2 give π*4/3*(15-2) = 52π/3.
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.SegmentVolume.ordinal()));
    f.append(" = ");
    f.append(ExprTags.FRACTION);
    f.append(ExprTags.NUMERATOR);
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.SegmentHeight.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("3");
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    // The fraction πh²/3 is closed before this multiplication, so (3R-h) stays outside the
    // fraction as a separate factor.
    f.append("*");
    f.append("(");
    f.append("3");
    f.appendVariable("*", SphereQuantity.Radius.ordinal(), IfNotSimpleOrRoot);
    f.appendVariable("-", SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    f.append(")");
    HashMap rVarValues=null;
    if (rH!=null || rRadius!=null) {
      rVarValues = new HashMap();
      if (rH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rH);
      if (rRadius!=null) rVarValues.put(SphereQuantity.Radius.ordinal(), rRadius);
    }    
  
    return f.build(rVarValues);
  }
  
  /**
   * Same as the three-argument form with no values, so only symbols are shown.
   */
  public FormatState segmentVariableFormula(int rChangeId) {
    return segmentVariableFormula(rChangeId,null,null);
  }
  
  // solves P4 = pi*(a^2+h^2) for a or h: x = sqrt(P4/pi - y^2)
  public FormatState segmentVariableFormula(int rChangeId, MathNode rA, MathNode rH) {
    // rSolveId is the partner of rChangeId. rChangeId = SegmentRadius gives SegmentHeight, and any
    // other id, SegmentHeight included, gives SegmentRadius. rChangeId is the symbol on the left,
    // and rSolveId is the squared term under the root.
    int rSolveId = (rChangeId==SphereQuantity.SegmentRadius.ordinal())?SphereQuantity.SegmentHeight.ordinal():SphereQuantity.SegmentRadius.ordinal();
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(rChangeId));
    f.append(" = ");
    f.append(ExprTags.ROOT);
    f.append(ExprTags.FRACTION);
    // P4 stands alone in the numerator over π. The root stays open until the squared partner term
    // has been subtracted.
    f.appendVariable(ExprTags.NUMERATOR,SphereQuantity.CapArea.ordinal(), NotDisplay);
    f.append(ExprTags.NUMERATOR_END);    
    f.append(ExprTags.DENOMINATOR);
    f.append(ExprTags.PI);
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    f.appendVariable("-",rSolveId, IfNotNaturalOrPI);
    f.appendExponent(2);
    f.append(ExprTags.ROOT_END);
    // rA fills CapArea, and rH fills whichever quantity rSolveId names, so rH is the partner value
    // and not always a height. Sample: P4 = 20π with partner h = 2 gives sqrt(20 - 4) = 4.
    HashMap rVarValues = null;
    if (rH!=(MathNode)null || rA!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rA!=null) rVarValues.put(SphereQuantity.CapArea.ordinal(), rA);
      if (rH!=null) rVarValues.put(rSolveId, rH);
    }
    return f.build(rVarValues);
  }
  
  public FormatState capAreaVariableFormula(int rChangeId) {
    return capAreaVariableFormula(rChangeId,null,null);
  }
  
  // solves P4 = 2*pi*R*h for R or h
  public FormatState capAreaVariableFormula(int rChangeId, MathNode rA, MathNode rH) {
    // Radius as rChangeId puts SegmentHeight in the denominator; any other id puts Radius there.
    // Sample: P4 = 20π and R = 5 give h = 20π/(2π*5) = 2.
    int rSolveId = (rChangeId==SphereQuantity.Radius.ordinal())?SphereQuantity.SegmentHeight.ordinal():SphereQuantity.Radius.ordinal();
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(rChangeId));
    f.append(" = ");
    f.append(ExprTags.FRACTION);
    f.appendVariable(ExprTags.NUMERATOR,SphereQuantity.CapArea.ordinal(), NotDisplay);
    f.append(ExprTags.NUMERATOR_END);    
    f.append(ExprTags.DENOMINATOR);
    f.append("2");
    f.append("*");
    f.append(ExprTags.PI);
    f.appendVariable("*",rSolveId, IfNotSimpleOrRoot);
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    HashMap rVarValues = null;
    // As in segmentVariableFormula, rA is the cap area and rH is the value for the denominator
    // quantity rSolveId, whichever that is.
    if (rH!=(MathNode)null || rA!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rA!=null) rVarValues.put(SphereQuantity.CapArea.ordinal(), rA);
      if (rH!=null) rVarValues.put(rSolveId, rH);
    }
    return f.build(rVarValues);
  }
  
  public FormatState sectorVolumeVariableFormula(int rChangeId) {
    return sectorVolumeVariableFormula(rChangeId,null,null);
  }
  
  // solves V2 = R*P4/3 for R or P4
  public FormatState sectorVolumeVariableFormula(int rChangeId, MathNode rA, MathNode rH) {
    // CapArea as rChangeId puts Radius in the denominator; any other id puts CapArea there.
    // Sample: V2 = 100π/3 and P4 = 20π give R = 3*(100π/3)/(20π) = 5.
    int rSolveId = (rChangeId==SphereQuantity.CapArea.ordinal())?SphereQuantity.Radius.ordinal():SphereQuantity.CapArea.ordinal();
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(rChangeId));
    f.append(" = ");
    f.append(ExprTags.FRACTION);
    f.append(ExprTags.NUMERATOR);    
    f.append("3");
    f.appendVariable("*",SphereQuantity.SectorVolume.ordinal(), IfNotSimpleOrRoot);
    f.append(ExprTags.NUMERATOR_END);    
    // The denominator holds only the rSolveId variable. It is opened through the DENOMINATOR
    // prefix and closed on the next line.
    f.appendVariable(ExprTags.DENOMINATOR,rSolveId, NotDisplay);
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    HashMap rVarValues = null;
    if (rH!=(MathNode)null || rA!=(MathNode)null) {
      rVarValues = new HashMap();        
      // rA is stored under SectorVolume, so it carries V2 and not an area. rH is the value of
      // rSolveId.
      if (rA!=null) rVarValues.put(SphereQuantity.SectorVolume.ordinal(), rA);
      if (rH!=null) rVarValues.put(rSolveId, rH);
    }
    return f.build(rVarValues);
  }
  
  
  public FormatState sphereVolumeFromRadius() {
    return sphereVolumeFromRadius(null);
  }
  //   4      3
  //  ---*PI*R
  //   3
  public FormatState sphereVolumeFromRadius(MathNode radius) {
    // Sample: R = 5 gives 4π*125/3 = 500π/3. The cube is written with explicit POWER tags rather
    // than appendExponent; both forms appear in this file.
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.Volume.ordinal()));
    f.append(" = ");
    f.append(ExprTags.FRACTION);
    f.append(ExprTags.NUMERATOR);
    f.append("4");
    f.append("*");
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.Radius.ordinal(), IfNotNaturalOrPI);
    f.append(ExprTags.POWER);
    f.append("3");
    f.append(ExprTags.POWER_END);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("3");
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);

    HashMap rVarValues = null;
    if (radius !=null) {
      rVarValues = new HashMap();        
      rVarValues.put(SphereQuantity.Radius.ordinal(), radius);
    }
    return f.build(rVarValues);    
  }   
  
  
  //  P=4*PI*R^2
  public FormatState sphereAreaFromRadius(MathNode radius) {
    // There are no fraction tags here: the right side is the flat product 4πR². For example, R = 5
    // gives 100π.
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.Area.ordinal()));
    f.append(" = ");
    f.append("4");
    f.append("*");
    f.append(ExprTags.PI);    
    f.appendVariable("*", SphereQuantity.Radius.ordinal(), IfNotNaturalOrPI);
    f.append(ExprTags.POWER);
    f.append("2");
    f.append(ExprTags.POWER_END);

    HashMap rVarValues = null;
    if (radius !=null) {
      rVarValues = new HashMap();        
      rVarValues.put(SphereQuantity.Radius.ordinal(), radius);
    }
    return f.build(rVarValues);    
  }
  
  
  //   P4 = PI*(a^2+h^2)
  public FormatState capAreaFromSegment() {
    // Passes both values as null, so the formula renders with symbols only.
    return capAreaFromSegment(null,null);
  }
  
  public FormatState capAreaFromSegment(MathNode rSegmentRadius, MathNode rSegmentHeight) {
    // Sample: a = 4 and h = 2 give π*(16+4) = 20π. This equals 2πRh for R = 5.
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.CapArea.ordinal()));
    f.append(" = ");
    f.append(ExprTags.PI);
    f.append("*");   
    // The opening parenthesis is passed as the prefix of a. The matching one is appended after h²,
    // so the sum sits inside.
    f.appendVariable("(", SphereQuantity.SegmentRadius.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.appendVariable("+", SphereQuantity.SegmentHeight.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.append(")");
    

    HashMap rVarValues = null;
    if (rSegmentHeight!=(MathNode)null || rSegmentRadius!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rSegmentHeight!=null) rVarValues.put(SphereQuantity.SegmentRadius.ordinal(), rSegmentHeight);
      if (rSegmentRadius!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rSegmentRadius);
    }
    return f.build(rVarValues);    
  } 
  //   P=2*PI*R*h
  public FormatState capAreaFromRadiusHeight() {
    return capAreaFromRadiusHeight(null,null);
  }
  public FormatState capAreaFromRadiusHeight(MathNode rRadius, MathNode rH) {
    // Sample: R = 5 and h = 2 give 2π*5*2 = 20π. Both variables are chained straight after π with
    // "*" prefixes.
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.CapArea.ordinal()));
    f.append(" = ");
    f.append("2");
    f.append("*");
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.Radius.ordinal(), IfNotSimpleOrRoot);
    f.appendVariable("*", SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    
    HashMap rVarValues = null;
    if (rRadius!=(MathNode)null || rH!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rRadius!=null) rVarValues.put(SphereQuantity.Radius.ordinal(), rRadius);
      if (rH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rH);
    }
    return f.build(rVarValues);    
  }
  //   P4 = P3-PI*a^2
  public FormatState capAreaFromSegmentArea() {
    return capAreaFromSegmentArea(null,null);
  }
  public FormatState capAreaFromSegmentArea(MathNode rP2, MathNode rSegmentRadius) {
    // Sample: P3 = 36π and a = 4 give 36π - 16π = 20π.
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.CapArea.ordinal()));
    // The " = " separator is passed as the prefix of P3 instead of being appended on its own, so
    // P3 comes straight after it.
    f.appendVariable(" = ", SphereQuantity.SegmentArea.ordinal(), NotDisplay);
    f.append("-");
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.SegmentRadius.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
 
    HashMap rVarValues = null;
    if (rP2!=(MathNode)null || rSegmentRadius!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rP2!=null) rVarValues.put(SphereQuantity.SegmentArea.ordinal(), rP2);
      if (rSegmentRadius!=null) rVarValues.put(SphereQuantity.SegmentRadius.ordinal(), rSegmentRadius);
    }
    return f.build(rVarValues);    
  }  
  
  //     D
  //     :2
  public FormatState radiusFromDiameter() {
    // Delegates with a null diameter, so build receives no values.
    return radiusFromDiameter(null);
  }
  
  //   D:=2*R
  public FormatState diameterFromRadius() {
    return diameterFromRadius(null);
  }
  
  
  public FormatState diameterFromRadius(MathNode rRadius) {
    // Sample: R = 5 gives D = 10.
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.Diameter.ordinal()));
    f.append(" = ");
    f.append("2");
    f.appendVariable("*", SphereQuantity.Radius.ordinal(), IfNotSimpleOrRoot);

    HashMap rVarValues = null;
    if (rRadius !=null) {
      rVarValues = new HashMap();        
      rVarValues.put(SphereQuantity.Radius.ordinal(), rRadius);
    }
    return f.build(rVarValues);    
  }   
  public FormatState sphereAreaFromRadius() {
    return sphereAreaFromRadius(null);
  }
  public FormatState radiusFromArea() {
    return radiusFromArea(null);
  }  
  
  
  /** 
   h = 3*V2 / (2*PI*R^2)
  */
  public FormatState segmentHeightFromVolume() {
    return segmentHeightFromVolume(null,null);
  }
  
  /**
   * Parameters are (R, V2). Sample: V2 = 100π/3 and R = 5 give 3*(100π/3)/(2π*25) = 2.
   */
  public FormatState segmentHeightFromVolume(MathNode rRadius, MathNode rSectorVolume) {
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.SegmentHeight.ordinal()));
    f.append(" = ");
    f.append(ExprTags.FRACTION);
    f.append(ExprTags.NUMERATOR);
    f.append("3");
    f.appendVariable("*", SphereQuantity.SectorVolume.ordinal(), IfNotSimpleOrRoot);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("2");
    f.append("*");
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.Radius.ordinal(), IfNotNaturalOrPI);
    f.append(ExprTags.POWER);
    f.append("2");
    f.append(ExprTags.POWER_END);    
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);

    
    HashMap rVarValues = null;
    if (rSectorVolume!=(MathNode)null || rRadius!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rSectorVolume!=null) rVarValues.put(SphereQuantity.SectorVolume.ordinal(), rSectorVolume);
      if (rRadius!=null) rVarValues.put(SphereQuantity.Radius.ordinal(), rRadius);
    }
    return f.build(rVarValues);    
  }
  /** 
    info:
    h:=R-Sqrt(R^2-a^2)
  */
  public FormatState segmentHeightFromRadius() {
    return segmentHeightFromRadius(null,null);
  }  
    /**
    info:
    h:=R-Sqrt(R^2-a^2)
  */
  public FormatState segmentHeightFromRadius(MathNode rRadius, MathNode rSegmentRadius) {
    // Sample: R = 5 and a = 4 give 5 - sqrt(25 - 16) = 5 - 3 = 2. The formula is only rendered,
    // and nothing here checks that a does not exceed R.
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.SegmentHeight.ordinal()));
    f.appendVariable(" = ", SphereQuantity.Radius.ordinal(), NotDisplay);
    f.append("-");
    // R appears twice, once before the minus and once under the root. Both occurrences are keyed
    // by the Radius ordinal, so a single map entry covers them.
    f.appendVariable(ExprTags.ROOT, SphereQuantity.Radius.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.appendVariable("-", SphereQuantity.SegmentRadius.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.append(ExprTags.ROOT_END);
    
    HashMap rVarValues = null;
    if (rRadius!=(MathNode)null || rSegmentRadius!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rRadius!=null) rVarValues.put(SphereQuantity.Radius.ordinal(), rRadius);
      if (rSegmentRadius!=null) rVarValues.put(SphereQuantity.SegmentRadius.ordinal(), rSegmentRadius);
    }
    return f.build(rVarValues);    
  }
  
  
  //  R = sqrt(P/(4*PI))
  public FormatState radiusFromArea(MathNode rArea) {
    // Sample: P = 100π gives sqrt(100π/(4π)) = 5. P opens the numerator, and the denominator is
    // the constant 4π.
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.Radius.ordinal()));
    f.append(" = ");
    f.append(ExprTags.ROOT);
    f.append(ExprTags.FRACTION);
    f.appendVariable(ExprTags.NUMERATOR, SphereQuantity.Area.ordinal(), NotDisplay);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("4");
    f.append("*");
    f.append(ExprTags.PI);
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    f.append(ExprTags.ROOT_END);
    
    HashMap rVarValues = null;
    if (rArea!=null) {
      rVarValues = new HashMap();        
      rVarValues.put(SphereQuantity.Area.ordinal(), rArea);
    }
    return f.build(rVarValues);
  }
  
  //         D
  //     R = --
  //         2      
  public FormatState radiusFromDiameter(MathNode rDiameter) {
    // Sample: D = 10 gives R = 5.
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.Radius.ordinal()));
    f.append(" = ");
    f.append(ExprTags.FRACTION);
    f.appendVariable(ExprTags.NUMERATOR, SphereQuantity.Diameter.ordinal(), NotDisplay);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("2");
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    
    HashMap rVarValues = null;
    if (rDiameter!=null) {
      rVarValues = new HashMap();        
      rVarValues.put(SphereQuantity.Diameter.ordinal(), rDiameter);
    }
    return f.build(rVarValues);
  }  
 
  //      a2+h2
  // R = --------
  //      2*h      
  public FormatState radiusFromSegment() {
    return radiusFromSegment(null,null);
  }
  
  /**
   * Parameters are (h, a). rRadius is the segment base radius and goes under SegmentRadius, not
   * Radius. Sample: a = 4 and h = 2 give (16+4)/(2*2) = 5. h appears in both numerator and
   * denominator under one key.
   */
  public FormatState radiusFromSegment(MathNode rH, MathNode rRadius) {
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.Radius.ordinal()));
    f.append(" = ");
    f.append(ExprTags.FRACTION);
    f.appendVariable(ExprTags.NUMERATOR, SphereQuantity.SegmentRadius.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.appendVariable("+", SphereQuantity.SegmentHeight.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("2");
    f.appendVariable("*", SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    
    HashMap rVarValues = null;
    if (rRadius!=(MathNode)null || rH!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rRadius!=null) rVarValues.put(SphereQuantity.SegmentRadius.ordinal(), rRadius);
      if (rH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rH);
    }
    return f.build(rVarValues);
  }   
  /**
  R = sqrt(3*V2 / (2*PI*h))
  */
  public FormatState radiusFromSectorVolume() {
    return radiusFromSectorVolume(null,null);
  }
  
  /**
   * The first argument, named rS2, is the sector volume. Sample: V2 = 100π/3 and h = 2 give
   * sqrt(3*(100π/3)/(2π*2)) = sqrt(25) = 5.
   */
  public FormatState radiusFromSectorVolume(MathNode rS2, MathNode rH) {
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.Radius.ordinal()));
    f.append(" = ");
    f.append(ExprTags.ROOT);
    
    f.append(ExprTags.FRACTION);
    f.append(ExprTags.NUMERATOR);
    f.append("3");
    f.appendVariable("*", SphereQuantity.SectorVolume.ordinal(), IfNotSimpleOrRoot);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("2");
    f.append("*");
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);

    f.append(ExprTags.ROOT_END);
    
    HashMap rVarValues = null;
    if (rS2!=(MathNode)null || rH!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rS2!=null) rVarValues.put(SphereQuantity.SectorVolume.ordinal(), rS2);
      if (rH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rH);
    }
    return f.build(rVarValues);    
  }
  
  
  //       V3       h
  // R = ------ + ---
  //     PI*h^2    3
  public FormatState radiusFromSegmentVolume() {
    return radiusFromSegmentVolume(null,null);
  }
  /**
   * Sample: V3 = 52π/3 and h = 2 give (52π/3)/(4π) + 2/3 = 13/3 + 2/3 = 5. h appears in both
   * fractions but takes a single map entry.
   */
  public FormatState radiusFromSegmentVolume(MathNode rV3, MathNode rH) {
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.Radius.ordinal()));
    f.append(" = ");
    f.append(ExprTags.FRACTION);
    f.appendVariable(ExprTags.NUMERATOR, SphereQuantity.SegmentVolume.ordinal(), NotDisplay);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.SegmentHeight.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    f.append("+");
    f.append(ExprTags.FRACTION);
    
    // h opens the second numerator with NotDisplay because it stands alone there. The first
    // fraction is already closed, so the "+" joins two separate fractions.
    f.appendVariable(ExprTags.NUMERATOR, SphereQuantity.SegmentHeight.ordinal(), NotDisplay);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("3");
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    

    HashMap rVarValues = null;
    if (rV3!=(MathNode)null || rH!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rV3!=null) rVarValues.put(SphereQuantity.SegmentVolume.ordinal(), rV3);
      if (rH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rH);
    }
    return f.build(rVarValues);
  }  
  
  //       3  _______
  //        \/ 3*V
  //  R:=  -  ------
  //       \/  4*PI
  public FormatState radiusFromVolume() {
    return radiusFromVolume(null);
  }
 
  
  /**
   * Sample: V = 500π/3 gives the cube root of 3*(500π/3)/(4π), which is the cube root of 125 = 5.
   */
  public FormatState radiusFromVolume(MathNode rV) {
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.Radius.ordinal()));
    f.append(" = ");
    f.append(ExprTags.ROOT);
    // ROOT_INDEX comes right after ROOT and before the radicand, and marks this root as a cube
    // root. The square roots elsewhere in this file leave it out.
    f.append(ExprTags.ROOT_INDEX);
    f.append("3");
    f.append(ExprTags.ROOT_INDEX_END);
    f.append(ExprTags.FRACTION);
    f.append(ExprTags.NUMERATOR);
    f.append("3");
    f.appendVariable("*", SphereQuantity.Volume.ordinal(), IfNotSimple);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("4");
    f.append("*");
    f.append(ExprTags.PI);
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    f.append(ExprTags.ROOT_END);
    
    HashMap rVarValues = null;
    if (rV!=null) {
      rVarValues = new HashMap();        
      rVarValues.put(SphereQuantity.Volume.ordinal(), rV);
    }
    return f.build(rVarValues);
  }
  
  
 // P2:=PI*R*(2h+a)
  public FormatState sectorAreaFromRadiusHeight() {
    return sectorAreaFromRadiusHeight(null,null,null);
  }  
  
  
  /**
   * Takes three values. The map is null only when all three are null. Sample: R = 5, h = 2 and a =
   * 4 give 5π*(4+4) = 40π.
   */
  public FormatState sectorAreaFromRadiusHeight(MathNode rRadius, MathNode rH, MathNode rA) {
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.SectorArea.ordinal()));
    f.append(" = ");
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.Radius.ordinal(), IfNotSimpleOrRoot);
    f.append("*");
    f.append("(");
    f.append("2");
    f.appendVariable("*",SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    f.appendVariable("+", SphereQuantity.SegmentRadius.ordinal(), IfNotSimpleOrRoot);
    f.append(")");
    
    HashMap rVarValues = null;
    if (rRadius!=(MathNode)null || rH!=(MathNode)null || rA!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rRadius!=null) rVarValues.put(SphereQuantity.Radius.ordinal(), rRadius);
      if (rH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rH);
      if (rA!=null) rVarValues.put(SphereQuantity.SegmentRadius.ordinal(), rA);
    }
    return f.build(rVarValues);    
  }
  
  //       R*P4
  //  V2 = ----
  //        3
  public FormatState sectorVolumeFromRadiusAndCap() {
    return sectorVolumeFromRadiusAndCap(null,null);
  }
    /**
     * Sample: R = 5 and P4 = 20π give 5*20π/3 = 100π/3, matching sectorVolumeFromRadiusAndHeight.
     * R opens the numerator through the NUMERATOR prefix, and P4 is chained after it.
     */
    public FormatState sectorVolumeFromRadiusAndCap(MathNode rRadius, MathNode rP4) {
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.SectorVolume.ordinal()));
    f.append(" = ");    
    f.append(ExprTags.FRACTION);

    f.appendVariable(ExprTags.NUMERATOR,SphereQuantity.Radius.ordinal(), IfNotSimpleOrRoot);
    f.appendVariable("*", SphereQuantity.CapArea.ordinal(), IfNotSimpleOrRoot);    
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("3");
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    
    HashMap rVarValues = null;
    if (rP4!=(MathNode)null || rRadius!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rP4!=null) rVarValues.put(SphereQuantity.CapArea.ordinal(), rP4);
      if (rRadius!=null) rVarValues.put(SphereQuantity.Radius.ordinal(), rRadius);
    }
    return f.build(rVarValues);    
  }  
  
  
  //       2*PI*R^2*h
  //  V2 = ----------
  //           3
  public FormatState sectorVolumeFromRadiusAndHeight() {
    return sectorVolumeFromRadiusAndHeight(null,null);
  }
    /**
     * Sample: R = 5 and h = 2 give 2π*25*2/3 = 100π/3. The square on R is written with POWER tags
     * before h is multiplied in.
     */
    public FormatState sectorVolumeFromRadiusAndHeight(MathNode rRadius, MathNode rH) {
    ExpressionFormatter f = new ExpressionFormatter(model);    
    f.appendTerm(termAt(SphereQuantity.SectorVolume.ordinal()));
    f.append(" = ");    
    f.append(ExprTags.FRACTION);
    f.append(ExprTags.NUMERATOR);

    f.append("2");
    f.append("*");
    f.append(ExprTags.PI);
    f.appendVariable("*",SphereQuantity.Radius.ordinal(), IfNotNaturalOrPI);
    f.append(ExprTags.POWER);
    f.append("2");
    f.append(ExprTags.POWER_END);    
    f.appendVariable("*", SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    f.append(ExprTags.NUMERATOR_END);
    f.append(ExprTags.DENOMINATOR);
    f.append("3");
    f.append(ExprTags.DENOMINATOR_END);
    f.append(ExprTags.FRACTION_END);
    
    HashMap rVarValues = null;
    if (rRadius!=(MathNode)null || rH!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rRadius!=null) rVarValues.put(SphereQuantity.Radius.ordinal(), rRadius);
      if (rH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), rH);
    }
    return f.build(rVarValues);    
  }  
  
  
  //  P3 = P4 + PI*a^2
  public FormatState segmentAreaFromCapArea() {
    return segmentAreaFromCapArea(null,null);
  }
  /**
   * The second argument, named rRadius, is the segment base radius a and is stored under
   * SegmentRadius. Sample: P4 = 20π and a = 4 give 20π + 16π = 36π.
   */
  public FormatState segmentAreaFromCapArea(MathNode rCapArea, MathNode rRadius) {
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.SegmentArea.ordinal()));
    f.appendVariable(" = ", SphereQuantity.CapArea.ordinal(), NotDisplay);
    f.append("+");
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.SegmentRadius.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    HashMap rVarValues = null;
    if (rRadius!=(MathNode)null || rCapArea!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rRadius!=null) rVarValues.put(SphereQuantity.SegmentRadius.ordinal(), rRadius);
      if (rCapArea!=null) rVarValues.put(SphereQuantity.CapArea.ordinal(), rCapArea);
    }
    return f.build(rVarValues);
  }
  
// P3:= 2*PI*R*h + PI*a^2
  public FormatState segmentAreaFromRadiusHeight() {
    return segmentAreaFromRadiusHeight(null,null,null);
  }    
  /**
   * The height parameter is named RH and is stored under SegmentHeight. Sample: R = 5, h = 2 and a
   * = 4 give 2π*5*2 + 16π = 36π, which matches segmentAreaFromCapArea.
   */
  public FormatState segmentAreaFromRadiusHeight(MathNode rRadius, MathNode RH, MathNode rA) {
    ExpressionFormatter f = new ExpressionFormatter(model);
    f.appendTerm(termAt(SphereQuantity.SegmentArea.ordinal()));
    f.append(" = ");
    f.append("2");
    f.append("*");
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.Radius.ordinal(),IfNotSimpleOrRoot);
    f.appendVariable("*",SphereQuantity.SegmentHeight.ordinal(), IfNotSimpleOrRoot);
    f.append("+");
    f.append(ExprTags.PI);
    f.appendVariable("*", SphereQuantity.SegmentRadius.ordinal(), IfNotNaturalOrPI);
    f.appendExponent(2);
    
    HashMap rVarValues = null;
    // The map is built when any of the three values is present. Absent values are left out, so
    // only the supplied ones are filled in.
    if (rRadius!=(MathNode)null || RH!=(MathNode)null || rA!=(MathNode)null) {
      rVarValues = new HashMap();        
      if (rRadius!=null) rVarValues.put(SphereQuantity.Radius.ordinal(), rRadius);
      if (rA!=null) rVarValues.put(SphereQuantity.SegmentRadius.ordinal(), rA);
      if (RH!=null) rVarValues.put(SphereQuantity.SegmentHeight.ordinal(), RH);
    }
    return f.build(rVarValues);    
  }
  
  
  

  /**
   * A quantity's symbol equal to its value, as a line of the steps.
   */
  public String[] formulaFor(int i, MathNode value) {
    // Passes both arguments straight to the inherited formatTerm and returns the array it
    // produces.
    return formatTerm(i, value);
  }
}
