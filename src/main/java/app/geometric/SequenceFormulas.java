/*
 * Builds display formulas for an arithmetic sequence. The two static factories create the term
 * table (token lists and colors per SequenceTerm ordinal) and the caption map, and the constructor
 * stores both. Each plain xFormula method calls its xFormulaWith twin with all models null. Each
 * With method lays out one equation as tokens in a new ExpressionBuilder over the stored table,
 * then gathers any non-null MathNode arguments into a map keyed by the same ordinals the tokens
 * carry, and passes that map to build. Selector arguments choose which of the n or m terms fill a
 * formula, so one builder covers both mirrored cases.
 */
package app.geometric;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import math.ExprTags;
import math.FormatSpan.FormatMode;
import math.ExpressionBuilder;
import math.MathNode;
import i18n.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Formulas for sequence.
 */
public class SequenceFormulas extends ExpressionFormatter {
  
  /**
   * The table goes into the inherited model field, which every builder below wraps in a new
   * ExpressionBuilder, and the captions go into the inherited cache field. The builders key tokens
   * by SequenceTerm ordinals, and createArgumentTable fills all eight of them.
   */
  public SequenceFormulas(ArgumentTable formulaSet, LinkedHashMap labels) {
    this.model = formulaSet;
    this.cache = labels;
  }

  /**
   * Maps each SequenceTerm ordinal to a translated caption. The LinkedHashMap keeps insertion
   * order, and that order differs from enum order: Difference comes second and NthIndex comes
   * before NthValue. Anything iterating the map sees the insertion order.
   */
  public static LinkedHashMap createLabels() {
    LinkedHashMap labels = new LinkedHashMap();
    labels.put(SequenceTerm.InitialValue.ordinal(), Messages.translate("Pierwszy wyraz"));
    labels.put(SequenceTerm.Difference.ordinal(), Messages.translate("Różnica między kolejnymi wyrazami"));
    // Only the word passes through Messages.translate; the index letter is appended untranslated
    // after a space.
    labels.put(SequenceTerm.NthIndex.ordinal(), Messages.translate("Indeks") + " n");
    labels.put(SequenceTerm.NthValue.ordinal(), Messages.translate("N-ty wyraz"));
    labels.put(SequenceTerm.Sum.ordinal(), Messages.translate("Suma n początkowych wyrazów"));  
    labels.put(SequenceTerm.MthIndex.ordinal(), Messages.translate("Indeks") + " m");
    labels.put(SequenceTerm.MthValue.ordinal(), Messages.translate("M-ty wyraz"));     
    labels.put(SequenceTerm.GeneralFormula.ordinal(), Messages.translate("Wzór ogólny"));
    return labels;
  }
  
  /**
   * Builds the token table for all eight terms, each with a token array and a color. Single-letter
   * terms get one token. NthValue, Sum and MthValue put their index letter between
   * ExprTags.subStart and subEnd.
   */
  public static ArgumentTable createArgumentTable() {
    ArgumentTable formulaSet = new ArgumentTable();
    formulaSet.putTokensWithTransparency(SequenceTerm.InitialValue.ordinal(), new String[] {Messages.translate("a₁")}, GeometricSeriesColors.getOrange());
    formulaSet.putTokensWithTransparency(SequenceTerm.Difference.ordinal(), new String[] {Messages.translate("r")}, GeometricSeriesColors.getLightGreen());
    formulaSet.putTokensWithTransparency(SequenceTerm.NthIndex.ordinal(), new String[] {Messages.translate("n")}, GeometricSeriesColors.getLightBlue());
    // Only the base letter is translated; the letter between the subscript tags stays the literal
    // "n" (or "m" below) in every language.
    formulaSet.putTokensWithTransparency(SequenceTerm.NthValue.ordinal(),
        new String[] {Messages.translate("a"), ExprTags.subStart, "n", ExprTags.subEnd},
        GeometricSeriesColors.getOrange());    
    formulaSet.putTokensWithTransparency(SequenceTerm.Sum.ordinal(),
        new String[] {Messages.translate("S"), ExprTags.subStart, "n", ExprTags.subEnd},
        GeometricSeriesColors.getRed());
    formulaSet.putTokensWithTransparency(SequenceTerm.MthIndex.ordinal(), new String[] {Messages.translate("m")}, GeometricSeriesColors.getLightBlue());
    formulaSet.putTokensWithTransparency(SequenceTerm.MthValue.ordinal(), 
        new String[] {Messages.translate("a"), ExprTags.subStart, "m", ExprTags.subEnd},
        GeometricSeriesColors.getOrange());
    formulaSet.putTokensWithTransparency(SequenceTerm.GeneralFormula.ordinal(), new String[] {Messages.translate("Wzór")}, GeometricSeriesColors.getViolet());
    return formulaSet;
  }
  
  /**
   * Same formula with every slot left unfilled, so build receives null.
   */
  public FormatState nthValueFormula(int indexSelector) {
    return nthValueFormulaWith(indexSelector, null, null, null);
  }

  /**
   * Produces r = (aₖ - a₁)/(k - 1), where aₖ is the term at indexSelector and k is n when
   * indexSelector is NthValue, m otherwise. Example: a₅ = 11 and a₁ = 3 give (11 - 3)/(5 - 1) = 2.
   */
  public FormatState nthValueFormulaWith(int indexSelector, MathNode nthValueModel, 
      MathNode initialValueModel, MathNode nthIndexModel) {
    int nthValueIndex = indexSelector;
    // Any selector other than NthValue, not only MthValue, pairs with MthIndex.
    int nthIndexSelector = 
      (nthValueIndex == SequenceTerm.NthValue.ordinal()) ? SequenceTerm.NthIndex.ordinal() : SequenceTerm.MthIndex.ordinal();
    ExpressionBuilder f = new ExpressionBuilder(model);
    f.addFromToken(termAt(SequenceTerm.Difference.ordinal()));
    f.addToken(" = ");
    f.addToken(ExprTags.fractionStart);    
    // The numerator and denominator openers carry the ordinal of their first operand, and each
    // subtraction token carries the ordinal of the operand after it. These are the same keys the
    // assignment map uses below.
    f.addTokenWith(ExprTags.counterStart, nthValueIndex, FormatMode.NotDisplay);
    f.addTokenWith(" - ", SequenceTerm.InitialValue.ordinal(), FormatMode.IfNotSimpleOrRoot);    
    f.addToken(ExprTags.counterEnd);
    f.addTokenWith(ExprTags.denominatorStart, nthIndexSelector, FormatMode.NotDisplay);
    f.addToken("-");
    f.addToken("1");
    f.addToken(ExprTags.denominatorEnd);
    f.addToken(ExprTags.fractionEnd);
    // The map stays null when every model argument is null, so the plain nthValueFormula path
    // calls build(null). Otherwise only the supplied models are put.
    HashMap assignments = null;
    if ((nthValueModel != null) || (initialValueModel != null) || (nthIndexModel != null)) {
      assignments = new HashMap();
      if (nthValueModel != null) {
        assignments.put(indexSelector, nthValueModel);
      }
      if (initialValueModel != null) {
        assignments.put(SequenceTerm.InitialValue.ordinal(), initialValueModel);
      }
      if (nthIndexModel != null) {
        assignments.put(nthIndexSelector, nthIndexModel);        
      }
    }
    return f.build(assignments);
  }

  /**
   * Same formula with every slot left unfilled.
   */
  public FormatState nthIndexFormula(int indexSelector) {
    return nthIndexFormulaWith(indexSelector, null, null, null, null);
  }
  
  /**
   * With indexSelector NthIndex this produces r = (aₙ - aₘ)/(n - m). Any other selector gives the
   * mirrored (aₘ - aₙ)/(s - n), where s is the index at indexSelector itself. Example: a₅ = 11 and
   * a₂ = 5 give (11 - 5)/(5 - 2) = 2.
   */
  public FormatState nthIndexFormulaWith(int indexSelector, MathNode valueModel, 
      MathNode indexModel, MathNode initialValueModel, MathNode differenceModel) {
    int nthValueIndex;
    int nthIndexSelector;
    int nthIndex;
    // nthValueIndex ends up as the value being subtracted from, nthIndexSelector as the subtracted
    // value, and nthIndex as the subtracted index; the else branch swaps the n and m roles.
    if (indexSelector == SequenceTerm.NthIndex.ordinal()) {
      // n index
      nthValueIndex = SequenceTerm.NthValue.ordinal();
      nthIndexSelector = SequenceTerm.MthValue.ordinal();
      nthIndex = SequenceTerm.MthIndex.ordinal();
    } else {
      // m index
      // this branch rearranges values from the other branch
      nthIndex = SequenceTerm.NthIndex.ordinal();      
      nthValueIndex = SequenceTerm.MthValue.ordinal();
      nthIndexSelector = SequenceTerm.NthValue.ordinal();      
    }
    ExpressionBuilder f = new ExpressionBuilder(model);
    f.addFromToken(termAt(SequenceTerm.Difference.ordinal()));
    f.addToken(" = ");
    f.addToken(ExprTags.fractionStart);    
    f.addTokenWith(ExprTags.counterStart, nthValueIndex, FormatMode.NotDisplay);
    f.addTokenWith(" - ", nthIndexSelector, FormatMode.IfNotSimpleOrRoot);    
    f.addToken(ExprTags.counterEnd);
    f.addTokenWith(ExprTags.denominatorStart, indexSelector, FormatMode.NotDisplay);
    f.addTokenWith("-", nthIndex, FormatMode.IfNotSimpleOrRoot);
    f.addToken(ExprTags.denominatorEnd);
    f.addToken(ExprTags.fractionEnd);
    // Slots are filled by position. valueModel fills the first value, indexModel the index at
    // indexSelector, initialValueModel the subtracted value, and differenceModel the subtracted
    // index.
    HashMap assignments = null;
    if ((valueModel != null) || (indexModel != null) || (initialValueModel != null) 
        || (differenceModel != null)) {
      assignments = new HashMap();
      if (valueModel != null) {
        assignments.put(nthValueIndex, valueModel);         
      }
      if (indexModel != null) {
        assignments.put(indexSelector, indexModel);
      }
      if (differenceModel != null) {
        assignments.put(nthIndex, differenceModel);
      }
      if (initialValueModel != null) {
        assignments.put(nthIndexSelector, initialValueModel);
      }
    }
    return f.build(assignments);
  }

  /**
   * Same formula with every slot left unfilled.
   */
  public FormatState differenceFormula(int termSelector) {
    return differenceFormulaWith(termSelector, null, null, null);    
  }

  /**
   * Produces k = (aₖ - a₁)/r + 1, with the left side from termAt(termSelector). aₖ is NthValue
   * when termSelector is NthIndex and MthValue otherwise. Example: (11 - 3)/2 + 1 = 5.
   */
  public FormatState differenceFormulaWith(int termSelector, MathNode nthValueModel, MathNode nthIndexModel, 
      MathNode initialValueModel) {
    int nthValueIndex = 
      (termSelector == SequenceTerm.NthIndex.ordinal()) ? SequenceTerm.NthValue.ordinal() : SequenceTerm.MthValue.ordinal();    
    ExpressionBuilder f = new ExpressionBuilder(model);
    f.addFromToken(termAt(termSelector));
    f.addToken(" = ");
    f.addToken(ExprTags.fractionStart);    
    f.addTokenWith(ExprTags.counterStart, nthValueIndex, FormatMode.NotDisplay);
    f.addTokenWith(" - ", SequenceTerm.InitialValue.ordinal(), FormatMode.IfNotSimpleOrRoot);    
    f.addToken(ExprTags.counterEnd);
    f.addTokenWith(ExprTags.denominatorStart, SequenceTerm.Difference.ordinal(), FormatMode.NotDisplay);
    f.addToken(ExprTags.denominatorEnd);
    f.addToken(ExprTags.fractionEnd);
    f.addToken(" + ");
    f.addToken("1");    
    HashMap assignments = null;
    // Slots are filled by position. nthValueModel fills aₖ, nthIndexModel fills the a₁ slot, and
    // initialValueModel fills the r slot, so callers pass them in that order whatever the
    // parameter names suggest.
    if ((nthValueModel != null) || (nthIndexModel != null) || (initialValueModel != null)) {
      assignments = new HashMap();
      if (nthValueModel != null) {
        assignments.put(nthValueIndex, nthValueModel);
      }
      if (nthIndexModel != null) {
        assignments.put(SequenceTerm.InitialValue.ordinal(), nthIndexModel);
      }
      if (initialValueModel != null) {
        assignments.put(SequenceTerm.Difference.ordinal(), initialValueModel);
      }
    }
    return f.build(assignments);
  }

  /**
   * Same formula with every slot left unfilled.
   */
  public FormatState initialValueFormula(int termSelector) {
    return initialValueFormulaWith(termSelector, null, null, null);
  }

  /**
   * Produces a₁ = aₖ - (k - 1)·r, where aₖ is the term at termSelector and k is n for NthValue, m
   * otherwise. Example: a₅ = 11 and r = 2 give 11 - 4·2 = 3.
   */
  public FormatState initialValueFormulaWith(int termSelector, MathNode nthValueModel, 
      MathNode nthIndexModel, MathNode differenceModel) {
    int nthIndexSelector = 
      (termSelector == SequenceTerm.NthValue.ordinal()) ? SequenceTerm.NthIndex.ordinal() : SequenceTerm.MthIndex.ordinal();        
    ExpressionBuilder f = new ExpressionBuilder(model);
    f.addFromToken(termAt(SequenceTerm.InitialValue.ordinal()));
    f.addTokenWith(" = ", termSelector, FormatMode.NotDisplay);
    f.addToken("-");
    f.addTokenWith("(", nthIndexSelector, FormatMode.IfNotSimpleOrRoot);
    f.addToken("-");
    f.addToken("1");
    f.addToken(")");
    f.addTokenWith("*", SequenceTerm.Difference.ordinal(), FormatMode.IfNotSimpleOrRoot);
    HashMap assignments = null;
    // nthValueModel goes to the termSelector slot and nthIndexModel to the index chosen above.
    if ((nthValueModel != null) || (nthIndexModel != null) || (differenceModel != null)) {
      assignments = new HashMap();
      if (nthValueModel != null) {
        assignments.put(termSelector, nthValueModel);
      }
      if (differenceModel != null) {
        assignments.put(SequenceTerm.Difference.ordinal(), differenceModel);
      }
      if (nthIndexModel != null) {
        assignments.put(nthIndexSelector, nthIndexModel);
      }
    }
    return f.build(assignments);
  }

  /**
   * Same formula with every slot left unfilled.
   */
  public FormatState indexFromSumFormula() {
    return indexFromSumFormulaWith(null, null, null);    
  }

  /**
   * Produces n = 2·Sₙ/(a₁ + aₙ). Example: Sₙ = 35, a₁ = 3 and a₅ = 11 give 70/14 = 5.
   */
  public FormatState indexFromSumFormulaWith(MathNode sumModel, MathNode initialValueModel, 
      MathNode nthValueModel) {
    ExpressionBuilder f = new ExpressionBuilder(model);
    f.addFromToken(termAt(SequenceTerm.NthIndex.ordinal()));
    f.addToken(" = ");
    f.addToken(ExprTags.fractionStart);    
    // The numerator opener carries no term ordinal because its first operand is the constant 2.
    f.addToken(ExprTags.counterStart);
    f.addToken("2");
    f.addTokenWith("*", SequenceTerm.Sum.ordinal(), FormatMode.IfNotSimpleOrRoot);    
    f.addToken(ExprTags.counterEnd);
    f.addTokenWith(ExprTags.denominatorStart, SequenceTerm.InitialValue.ordinal(), FormatMode.NotDisplay);
    f.addTokenWith(" + ", SequenceTerm.NthValue.ordinal(), FormatMode.IfNotSimpleOrRoot);
    f.addToken(ExprTags.denominatorEnd);
    f.addToken(ExprTags.fractionEnd);
    HashMap assignments = null;
    if ((sumModel != null) || (initialValueModel != null) || (nthValueModel != null)) {
      assignments = new HashMap();
      if (initialValueModel != null) {
        assignments.put(SequenceTerm.InitialValue.ordinal(), initialValueModel);
      }        
      if (sumModel != null) {
        assignments.put(SequenceTerm.Sum.ordinal(), sumModel);
      }
      if (nthValueModel != null) {
        assignments.put(SequenceTerm.NthValue.ordinal(), nthValueModel);
      }
    }
    return f.build(assignments);
  }

  /**
   * Same formula with every slot left unfilled.
   */
  public FormatState sumFormula() {
    return sumFormulaWith(null, null, null);
  }
  
  /**
   * Produces Sₙ = (a₁ + aₙ)/2 · n. Example: a₁ = 3, a₅ = 11 and n = 5 give 14/2·5 = 35.
   */
  public FormatState sumFormulaWith(MathNode initialValueModel, MathNode nthValueModel, 
      MathNode indexModel) {   
    ExpressionBuilder f = new ExpressionBuilder(model);
    f.addFromToken(termAt(SequenceTerm.Sum.ordinal()));
    f.addToken(" = ");
    f.addToken(ExprTags.fractionStart);
    f.addTokenWith(ExprTags.counterStart, SequenceTerm.InitialValue.ordinal(), FormatMode.NotDisplay);
    f.addTokenWith(" + ", SequenceTerm.NthValue.ordinal(), FormatMode.IfNotSimpleOrRoot);    
    f.addToken(ExprTags.counterEnd);
    // The denominator is the literal 2, so its opener is added without a term ordinal.
    f.addToken(ExprTags.denominatorStart);
    f.addToken("2");
    f.addToken(ExprTags.denominatorEnd);
    f.addToken(ExprTags.fractionEnd);
    f.addTokenWith(" * ", SequenceTerm.NthIndex.ordinal(), FormatMode.IfNotSimpleOrRoot);
    HashMap assignments = null;
    if ((initialValueModel != null) || (indexModel != null) || (nthValueModel != null)) {
      assignments = new HashMap();
      if (initialValueModel != null) {
        assignments.put(SequenceTerm.InitialValue.ordinal(), initialValueModel);
      }        
      if (indexModel != null) {
        assignments.put(SequenceTerm.NthIndex.ordinal(), indexModel);
      }
      if (nthValueModel != null) {
        assignments.put(SequenceTerm.NthValue.ordinal(), nthValueModel);
      }
    }
    return f.build(assignments);
  }

  /**
   * Same formula with every slot left unfilled.
   */
  public FormatState sumDifferenceFormula(int indexSelector) {
    return sumDifferenceFormulaWith(indexSelector, null, null, null);    
  }

  /**
   * Same as the full form, with no model for the sum.
   */
  public FormatState sumDifferenceFormulaWith(int indexSelector, MathNode initialValueModel, 
      MathNode differenceModel, MathNode indexModel) {
    return sumDifferenceFormulaFull(indexSelector, initialValueModel, differenceModel, indexModel, null);
  }

  /**
   * Produces Sₙ = (2·t ± (n - 1)·r)/2 · n, where t is the term at indexSelector. The sign is plus
   * when the selector is InitialValue and minus for any other selector. Example with r = 2 and n =
   * 5: t = a₁ = 3 gives (6 + 8)/2·5 = 35, and t = a₅ = 11 gives (22 - 8)/2·5 = 35.
   */
  public FormatState sumDifferenceFormulaFull(int indexSelector, MathNode initialValueModel, 
      MathNode differenceModel, MathNode indexModel, MathNode sumModel) {
    ExpressionBuilder f = new ExpressionBuilder(model);
    // The left side is an empty token keyed to Sum rather than termAt, so the Sum key in the
    // assignment map refers to it.
    f.addTokenWith("", SequenceTerm.Sum.ordinal(), FormatMode.NotDisplay);
    f.addToken(" = ");
    f.addToken(ExprTags.fractionStart);
    f.addToken(ExprTags.counterStart);
    f.addToken("2");
    f.addTokenWith("*", indexSelector, FormatMode.IfNotSimpleOrRoot);    
    if (indexSelector == SequenceTerm.InitialValue.ordinal()) {
      f.addToken(" + ");      
    } else {
      f.addToken(" - ");
    }
    f.addTokenWith("(", SequenceTerm.NthIndex.ordinal(), FormatMode.IfNotSimpleOrRoot);
    f.addToken("-");
    f.addToken("1");
    f.addToken(")");   
    f.addTokenWith("*", SequenceTerm.Difference.ordinal(), FormatMode.IfNotSimpleOrRoot);
    f.addToken(ExprTags.counterEnd);
    f.addToken(ExprTags.denominatorStart);
    f.addToken("2");
    f.addToken(ExprTags.denominatorEnd);
    f.addToken(ExprTags.fractionEnd);
    f.addTokenWith(" * ", SequenceTerm.NthIndex.ordinal(), FormatMode.IfNotSimpleOrRoot);
    HashMap assignments = null;
    if ((initialValueModel != null) || (differenceModel != null) || 
        (indexModel != null) || (sumModel != null)) {
      assignments = new HashMap();
      if (initialValueModel != null) {
        // initialValueModel goes to whatever slot indexSelector names, so it supplies aₙ when the
        // selector is NthValue.
        assignments.put(indexSelector, initialValueModel);
      }        
      if (indexModel != null) {
        assignments.put(SequenceTerm.NthIndex.ordinal(), indexModel);
      }
      if (differenceModel != null) {
        assignments.put(SequenceTerm.Difference.ordinal(), differenceModel);
      }
      if (sumModel != null) {
        assignments.put(SequenceTerm.Sum.ordinal(), sumModel);
      }
    }
    return f.build(assignments);
  }

  /**
   * Same formula with every slot left unfilled.
   */
  public FormatState sumIndexFormula(int termSelector) {
    return sumIndexFormulaWith(termSelector, null, null, null);    
  }

  /**
   * Produces t = 2·Sₙ/n - u, where t is the term at termSelector. u is aₙ when t is a₁, and a₁
   * otherwise. Example: 70/5 - 11 = 3 for a₁, and 70/5 - 3 = 11 for aₙ.
   */
  public FormatState sumIndexFormulaWith(int termSelector, MathNode sumModel, MathNode valueModel, 
      MathNode indexModel) {
    int nthValueIndex = (termSelector == SequenceTerm.InitialValue.ordinal()) ? 
        SequenceTerm.NthValue.ordinal() : SequenceTerm.InitialValue.ordinal();
    ExpressionBuilder f = new ExpressionBuilder(model);
    f.addFromToken(termAt(termSelector));
    f.addToken(" = ");
    f.addToken(ExprTags.fractionStart);
    f.addToken(ExprTags.counterStart);
    f.addToken("2");
    f.addTokenWith("*", SequenceTerm.Sum.ordinal(), FormatMode.IfNotSimpleOrRoot);    
    f.addToken(ExprTags.counterEnd);    
    f.addTokenWith(ExprTags.denominatorStart, SequenceTerm.NthIndex.ordinal(), FormatMode.NotDisplay);
    f.addToken(ExprTags.denominatorEnd);
    f.addToken(ExprTags.fractionEnd);
    f.addTokenWith(" - ", nthValueIndex, FormatMode.IfNotSimpleOrRoot);
    HashMap assignments = null;
    if ((sumModel != null) || (indexModel != null) || (valueModel != null)) {
      assignments = new HashMap();
      if (sumModel != null) {
        assignments.put(SequenceTerm.Sum.ordinal(), sumModel);
      }        
      if (indexModel != null) {
        assignments.put(SequenceTerm.NthIndex.ordinal(), indexModel);
      }
      // valueModel fills u, the subtracted term, not t on the left side.
      if (valueModel != null) {
        assignments.put(nthValueIndex, valueModel);
      }
    }
    return f.build(assignments);
  }

  /**
   * Same formula with every slot left unfilled.
   */
  public FormatState sumTermFormula(int termSelector) {
    return sumTermFormulaWith(termSelector, null, null, null);    
  }
  
  /**
   * Produces t = Sₙ/n ∓ (n - 1)·r/2. It subtracts when termSelector is InitialValue and adds for
   * any other selector. Example with Sₙ = 35, n = 5 and r = 2: 7 - 4 = 3 for a₁, and 7 + 4 = 11
   * for aₙ.
   */
  public FormatState sumTermFormulaWith(int termSelector, MathNode sumModel, MathNode differenceModel, 
      MathNode indexModel) {    
    ExpressionBuilder f = new ExpressionBuilder(model);
    f.addFromToken(termAt(termSelector));
    f.addToken(" = ");
    f.addToken(ExprTags.fractionStart);
    f.addTokenWith(ExprTags.counterStart, SequenceTerm.Sum.ordinal(), FormatMode.NotDisplay);
    f.addToken(ExprTags.counterEnd);
    f.addTokenWith(ExprTags.denominatorStart, SequenceTerm.NthIndex.ordinal(), FormatMode.NotDisplay);
    f.addToken(ExprTags.denominatorEnd);
    f.addToken(ExprTags.fractionEnd);
    
    if (termSelector == SequenceTerm.InitialValue.ordinal()) {
      f.addToken(" - ");
    } else {
      f.addToken(" + ");
    }
    
    f.addToken(ExprTags.fractionStart);
    f.addToken(ExprTags.counterStart);
    f.addTokenWith("(", SequenceTerm.NthIndex.ordinal(), FormatMode.IfNotSimpleOrRoot);    
    f.addToken("-");
    f.addToken("1");
    f.addToken(")");
    f.addTokenWith("*", SequenceTerm.Difference.ordinal(), FormatMode.IfNotSimpleOrRoot);
    f.addToken(ExprTags.counterEnd);
    f.addToken(ExprTags.denominatorStart);
    f.addToken("2");
    f.addToken(ExprTags.denominatorEnd);
    f.addToken(ExprTags.fractionEnd);
    
    HashMap assignments = null;
    if ((sumModel != null) || (differenceModel != null) || (indexModel != null)) {
      assignments = new HashMap();
      if (sumModel != null) {
        assignments.put(SequenceTerm.Sum.ordinal(), sumModel);
      }        
      if (indexModel != null) {
        assignments.put(SequenceTerm.NthIndex.ordinal(), indexModel);
      }
      if (differenceModel != null) {
        assignments.put(SequenceTerm.Difference.ordinal(), differenceModel);
      }
    }
    return f.build(assignments);
  }

  /**
   * Same formula with every slot left unfilled.
   */
  public FormatState differenceTermFormula(int termSelector) {
    return differenceTermFormulaWith(termSelector, null, null, null);    
  }
  
  /**
   * Produces aₖ = a₁ + (k - 1)·r, with k being n when termSelector is NthValue and m otherwise.
   * Example: 3 + (5 - 1)·2 = 11.
   */
  public FormatState differenceTermFormulaWith(int termSelector, MathNode initialValueModel, 
      MathNode indexModel, MathNode differenceModel) {
    int nthIndex = 
      (termSelector == SequenceTerm.NthValue.ordinal()) ? SequenceTerm.NthIndex.ordinal() : SequenceTerm.MthIndex.ordinal();
    ExpressionBuilder f = new ExpressionBuilder(model);
    f.addFromToken(termAt(termSelector));
    f.addTokenWith(" = ", SequenceTerm.InitialValue.ordinal(), FormatMode.NotDisplay);
    f.addToken("+");
    f.addTokenWith("(", nthIndex, FormatMode.IfNotSimpleOrRoot);
    f.addToken("-");
    f.addToken("1");
    f.addToken(")");    
    f.addTokenWith("*", SequenceTerm.Difference.ordinal(), FormatMode.IfNotSimpleOrRoot);

    HashMap assignments = null;
    if ((initialValueModel != null) || (indexModel != null) || (differenceModel != null)) {
      assignments = new HashMap();
      if (initialValueModel != null) {
        assignments.put(SequenceTerm.InitialValue.ordinal(), initialValueModel);
      }        
      if (indexModel != null) {
        // indexModel fills the k slot chosen above.
        assignments.put(nthIndex, indexModel);
      }
      if (differenceModel != null) {
        assignments.put(SequenceTerm.Difference.ordinal(), differenceModel);
      }
    }
    return f.build(assignments);
  }
  
  /**
   * Same formula with every slot left unfilled.
   */
  public FormatState generalTermFormula(int indexSelector) {
    return generalTermFormulaWith(indexSelector, null, null, null, null);        
  }
  
  /**
   * Produces aₖ = aⱼ + (k - j)·r, linking the two tracked terms. For NthValue, k = n and j = m;
   * any other selector swaps the roles. Example: a₂ = 5, n = 5, m = 2 and r = 2 give 5 + 3·2 = 11.
   */
  public FormatState generalTermFormulaWith(int indexSelector, MathNode valueModel, 
      MathNode indexModel, MathNode minusIndexModel, MathNode differenceModel) {
    
    int nthIndex = 
      (indexSelector == SequenceTerm.NthValue.ordinal()) ? SequenceTerm.NthIndex.ordinal() : SequenceTerm.MthIndex.ordinal();
    int mthIndex = 
      (indexSelector == SequenceTerm.NthValue.ordinal()) ? SequenceTerm.MthIndex.ordinal() : SequenceTerm.NthIndex.ordinal();
    int mthValueIndex = 
      (indexSelector == SequenceTerm.NthValue.ordinal()) ? SequenceTerm.MthValue.ordinal() : SequenceTerm.NthValue.ordinal();    
    ExpressionBuilder f = new ExpressionBuilder(model);
    f.addFromToken(termAt(indexSelector));
    f.addTokenWith(" = ", mthValueIndex, FormatMode.NotDisplay);
    f.addToken("+");
    f.addTokenWith("(", nthIndex, FormatMode.IfNotSimpleOrRoot);
    f.addTokenWith("-", mthIndex, FormatMode.IfNotSimpleOrRoot);
    f.addToken(")");    
    f.addTokenWith("*", SequenceTerm.Difference.ordinal(), FormatMode.IfNotSimpleOrRoot);

    HashMap assignments = null;
    // minusIndexModel fills k, the index written first in the parentheses, and indexModel fills j,
    // the subtracted one. valueModel fills aⱼ.
    if ((valueModel != null) || (indexModel != null) || (minusIndexModel != null) || 
        (differenceModel != null)) {
      assignments = new HashMap();
      if (valueModel != null) {
        assignments.put(mthValueIndex, valueModel);
      }        
      if (differenceModel != null) {
        assignments.put(SequenceTerm.Difference.ordinal(), differenceModel);
      }
      if (minusIndexModel != null) {
        assignments.put(nthIndex, minusIndexModel);
      }
      if (indexModel != null) {
        assignments.put(mthIndex, indexModel);
      }
    }
    return f.build(assignments);    
  }
}
