/*
 * Supplies labels and coloured hints for three numbers a, b and c and for the results over each
 * pair and all three, and lays out a two-column table of number pairs with some entries
 * highlighted. The static methods build maps keyed by EllipseFigure ordinals. The constructor
 * stores such maps in the inherited model and cache, and renderTable writes table tokens through a
 * FormulaBuilder over that model.
 */
package geometry;

import android.util.Pair;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;

import i18n.Messages;

import math.ExprTags;
import math.FormulaBuilder;
import math.MathNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ResultTable extends ExpressionFormatter {

  public ResultTable(ArgumentTable tags, LinkedHashMap obj) {
    model = tags;
    cache = obj;
  }

  /**
   * Only the three number ordinals get labels; the result ordinals are absent from this map.
   */
  public static LinkedHashMap numberLabels() {
    LinkedHashMap hashMap = new LinkedHashMap();
    hashMap.put(EllipseFigure.Number1.ordinal(), Messages.get("Liczba") + " I");
    hashMap.put(EllipseFigure.Number2.ordinal(), Messages.get("Liczba") + " II");
    hashMap.put(EllipseFigure.Number3.ordinal(), Messages.get("Liczba") + " III");
    return hashMap;
  }

  public static ArgumentTable createHints(final FactorCalculator.Mode mode) {
    ArgumentTable tags = new ArgumentTable();
    tags.putTokensWithTransparency(EllipseFigure.Number1.ordinal(), new String[]{Messages.get("a")}, ColorPalette.getOrange());
    tags.putTokensWithTransparency(EllipseFigure.Number2.ordinal(), new String[]{Messages.get("b")}, ColorPalette.getRed());
    tags.putTokensWithTransparency(EllipseFigure.Number3.ordinal(), new String[]{Messages.get("c")}, ColorPalette.getLightBlue());
    // Gcd mode uses the "NWD" message and any other mode "NWW"; that name prefixes all four result
    // hints.
    String functionName = Messages.get(mode == FactorCalculator.Mode.Gcd ? "NWD" : "NWW");
    tags.putTokensWithTransparency(EllipseFigure.Result1And2.ordinal(), new String[]{functionName, "(", "a", ", ", "b", ")"}, ColorPalette.getSecondaryColor());
    tags.putTokensWithTransparency(EllipseFigure.Result1And3.ordinal(), new String[]{functionName, "(", "a", ", ", "c", ")"}, ColorPalette.getSecondaryColor());
    tags.putTokensWithTransparency(EllipseFigure.Result2And3.ordinal(), new String[]{functionName, "(", "b", ", ", "c", ")"}, ColorPalette.getSecondaryColor());
    tags.putTokensWithTransparency(EllipseFigure.Result1And2And3.ordinal(), new String[]{functionName, "(", "a", ", ", "b", ", ", "c", ")"}, ColorPalette.getSecondaryColor());
    return tags;
  }

  /**
   * Each pair's first value ends the current row and its second value starts the next, so the rows
   * read [result | first1], [second1 | first2] … [secondN | blank]. Both values must be Long.
   */
  public FormatState renderTable(MathNode node_Res, ArrayList arrayList_all, ArrayList arrayList_common) {
    FormulaBuilder builder = new FormulaBuilder(model);
    builder.addToken("<table>");
    builder.addToken("<row>");
    builder.addToken("<col>");
    builder.addTokens(ExprTags.wrapColor(ColorPalette.getSecondaryColor(), node_Res.toStrings()));
    builder.addToken("<\\col>");
    int i = 0;

    for (Pair pair : (ArrayList<Pair>) arrayList_all) {
      // An entry is highlighted when it is the next element of the common list
      boolean found = false;
      // Matching walks arrayList_common in step, so it must follow the order of the first values:
      // with firsts 2, 3 and common 3, 2 only the 3 is highlighted, because 2 is tested against 3
      // first.
      if (arrayList_common.size() > i && pair.first.equals(arrayList_common.get(i))) {
        ++i;
        found = true;
      }
      builder.addToken("<col>");
      if (found) {
        builder.addTokens(ExprTags.wrapColor(ColorPalette.getRed(), new String[]{((Long) pair.first).toString()}));
      } else {
        builder.addToken(((Long) pair.first).toString());
      }

      builder.addToken("<\\col>");
      builder.addToken("<\\row>");
      builder.addToken("<row>");
      builder.addToken("<col>");
      builder.addToken(((Long) pair.second).toString());
      builder.addToken("<\\col>");
    }

    // This blank cell completes the last row; with no pairs the table is the single row [result |
    // blank], and pairs (12,6), (6,3) with common [6] give [result | 12], [6 | red 6], [3 |
    // blank].
    builder.addToken("<col>");
    builder.addToken(" ");
    builder.addToken("<\\col>");
    builder.addToken("<\\row>");
    builder.addToken("<\\table>");
    return builder.build(null);
  }
}
