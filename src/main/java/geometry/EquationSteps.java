/*
 * Formats equation-solving steps using a four-slot argument table with localized e, x, y and z
 * tokens at indices 0 to 3, and a one-entry label map. buildStep assembles a line from the two
 * sides, the relation symbol and an optional annotation naming the operation applied to both
 * sides, such as dividing by 2.
 */
package geometry;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.Relation;

import math.CompositeExpression;
import math.ExprTags;
import math.FormatSpan;
import math.MathNode;
import math.MathUtils;

import i18n.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class EquationSteps extends ExpressionFormatter {
  public EquationSteps() {
    ArgumentTable argumentTable = new ArgumentTable();
    argumentTable.putTokens(0, new String[]{Messages.get("e")});
    argumentTable.putTokens(1, new String[]{Messages.get("x")});
    argumentTable.putTokens(2, new String[]{Messages.get("y")});
    argumentTable.putTokens(3, new String[]{Messages.get("z")});
    this.model = argumentTable;
    initLabels();
  }

  private void initLabels() {
    LinkedHashMap map = new LinkedHashMap();
    map.put(0, Messages.get("Wprowadź wyrażenie"));
    this.cache = map;
  }

  public LinkedHashMap getCellNames() {
    return this.cache;
  }

  public FormatState buildStep(MathNode sumLeft, MathNode sumRight, Relation op, MathNode rest, CompositeExpression.Operator operator) {
    math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);
    FormatSpan.FormatMode modeHidden = FormatSpan.FormatMode.NotDisplay;
    // The integers passed with these tokens are the keys filled from the map below: 0 for the left
    // side, 1 for the right side, 2 for the operand.
    formatter.addTokenWith("", 0, modeHidden);
    formatter.addTokenWith(relationSymbol(op), 1, modeHidden);
    // For multiplication or division, the annotation is dropped when the operand evaluates to 1,
    // since that operation changes nothing; for addition it is always shown. Division gets ':',
    // multiplication '*', and any other operator the double-minus tag.
    if (rest != null && (!MathUtils.nearlyEquals(rest.getValue(), 1) || operator == CompositeExpression.Operator.Addition)) {
      formatter.addToken(" ");
      formatter.addToken("//");
      FormatSpan.FormatMode modeDisplayed = FormatSpan.FormatMode.IfNotSimpleOrRoot;
      if (operator == CompositeExpression.Operator.Division)
        formatter.addTokenWith(":",2, modeDisplayed);
      else {
        if (operator == CompositeExpression.Operator.Multiplication)
          formatter.addTokenWith("*", 2, modeDisplayed);
        else
          formatter.addTokenWith(ExprTags.doubleMinus, 2, modeDisplayed);
      }
    }
    // When all three inputs are null the map stays null, so build has nothing to fill.
    HashMap map = (sumLeft != null || sumRight != null || rest != null ? new HashMap() : null);
    if (sumLeft != null) {
      map.put(0, sumLeft);
    }
    if (sumRight != null) {
      map.put(1, sumRight);
    }
    if (rest != null) {
      map.put(2, rest);
    }
    return formatter.build(map);
  }
}
