/*
 * Builds the tagged token sequences that show a quadratic function's formulas step by step: the
 * discriminant, the root formulas, the relations between the roots and the coefficients, the
 * vertex, the factored forms, and notes on sign and monotonicity. Each builder creates an
 * ExpressionBuilder over the shared model table. It then appends literal tokens, structural tags
 * from ExprTags, and tokens bound to an EquationVariable ordinal with a FormatSpan mode, and
 * finally calls build with a map of any supplied values keyed by those same ordinals. Several
 * builders copy the lines of a smaller builder as their left side. Some pieces begin or end with
 * an equals sign so they can be shown as consecutive lines of one derivation. Root and
 * discriminant symbols live in the model table: initSymbols, setVariable and setDiscriminantSymbol
 * write them, and later builders read them through termAt.
 */
package geometry;

import app.formula.ArgumentSlot;
import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.Relation;
import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan;
import math.MathNode;
import math.MathUtils;
import math.SolutionSet;
import i18n.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The model and cache fields and termAt come from ExpressionFormatter. Every builder reads symbol
 * entries through termAt and binds values against the same model instance passed to the
 * constructor.
 */
public class QuadraticSteps2 extends ExpressionFormatter {
    /**
     * Slot holding the variable's name tokens and colour. Its first token gives variableName and
     * the root symbols, and its resolved tokens fill the brackets in labelParts.
     */
    private ArgumentSlot symbols;
    /**
     * Stays null until setDiscriminantSymbol is called. Only that setter reads it.
     */
    private ArgumentSlot discriminantSymbol;
    /**
     * Built from a snapshot of the slot's resolved tokens taken when buildLabelParts ran. Later
     * changes to those tokens do not reach it until buildLabelParts runs again.
     */
    private String[] labelParts;
    /**
     * Both default names are passed through translation when the object is built and are replaced
     * only by setVariable.
     */
    private String functionPrefix = Messages.translate("f");
    /**
     * Seeds the first token of the initial symbols slot and is printed as a plain token in
     * argumentRangeNote and monotonicNote. setVariable overwrites it with the new slot's first
     * token.
     */
    private String variableName = Messages.translate("x");

    /**
     * The order of steps matters. model must be assigned before initSymbols writes the root
     * symbols into it, and initSymbols must run before buildLabelParts, which reads this.symbols
     * and would throw on a null slot. Field initialisers have already set variableName when
     * initSymbols reads it.
     */
    public QuadraticSteps2(ArgumentTable model, LinkedHashMap cache) {
        super();
        this.model = model;
        this.cache = cache;
        initSymbols();
        buildLabelParts();
    }

    /**
     * Returns captions keyed by EquationVariable ordinal. Because it is a LinkedHashMap, it
     * iterates in insertion order, from CoefficientA through FreeForm, 15 entries in all. The
     * roman-numeral suffixes are appended after translation, so they are the same in every
     * language. Each call builds a fresh map, so a caller that edits it affects no other caller.
     */
    public static LinkedHashMap coefficientLabels() {
        LinkedHashMap map = new LinkedHashMap<>();
        map.put(EquationVariable.CoefficientA.ordinal(), Messages.translate("Współczynnik") + " I");
        map.put(EquationVariable.CoefficientB.ordinal(), Messages.translate("Współczynnik") + " II");
        map.put(EquationVariable.CoefficientC.ordinal(), Messages.translate("Współczynnik") + " III");
        map.put(EquationVariable.Discriminant.ordinal(), Messages.translate("Wyróżnik"));
        map.put(EquationVariable.DiscriminantSquareRoot.ordinal(), Messages.translate("Pierwiastek kwadratowy z wyróżnika"));
        map.put(EquationVariable.Root0.ordinal(), Messages.translate("Pierwiastek funkcji"));
        // Root1 and Root2 share one translated caption and differ only by the appended suffix.
        map.put(EquationVariable.Root1.ordinal(), Messages.translate("Pierwiastek funkcji") + " I");
        map.put(EquationVariable.Root2.ordinal(), Messages.translate("Pierwiastek funkcji") + " II");
        map.put(EquationVariable.CoefficientP.ordinal(), Messages.translate("Współrzędna x wierzchołka"));
        map.put(EquationVariable.CoefficientQ.ordinal(), Messages.translate("Współrzędna y wierzchołka"));
        map.put(EquationVariable.PointX.ordinal(), Messages.translate("Argument"));
        map.put(EquationVariable.PointY.ordinal(), Messages.translate("Wartość"));
        map.put(EquationVariable.PointYValue.ordinal(), Messages.translate("Wartość funkcji w x"));
        map.put(EquationVariable.VertexPoint.ordinal(), Messages.translate("Wierzchołek"));
        map.put(EquationVariable.FreeForm.ordinal(), Messages.translate("Wzór funkcji"));
        return map;
    }

    /**
     * Builds a standalone table of default symbols and colours that uses no instance state.
     * setVariable and setDiscriminantSymbol never change it. It mirrors what initSymbols and
     * setDiscriminantSymbol write into an instance's model, but with fixed colours and the default
     * translated names.
     */
    public static ArgumentTable createHintTable() {
        ArgumentTable table = new ArgumentTable();
        table.putTokensWithTransparency(EquationVariable.CoefficientA.ordinal(),
                new String[]{Messages.translate("A")}, ColorPalette.getOrange());
        table.putTokensWithTransparency(EquationVariable.CoefficientB.ordinal(),
                new String[]{Messages.translate("B")}, ColorPalette.getLightBlue());
        table.putTokensWithTransparency(EquationVariable.CoefficientC.ordinal(),
                new String[]{Messages.translate("C")}, ColorPalette.getSecondaryColor());
        table.putTokensWithTransparency(EquationVariable.Discriminant.ordinal(),
                new String[]{Messages.translate("\u0394")}, ColorPalette.getBlue());
        // The square-root entry is derived, not written by hand. A one-entry temporary table holds
        // Δ at index 0, and ArithmeticFormatter.formatSquare turns it into the tokens stored under
        // DiscriminantSquareRoot. setDiscriminantSymbol takes the same path for a custom symbol.
        ArgumentTable temp = new ArgumentTable();
        temp.putTokens(0, new String[]{Messages.translate("\u0394")});
        ArithmeticFormatter formatter = new ArithmeticFormatter(temp);
        table.putTokensWithTransparency(EquationVariable.DiscriminantSquareRoot.ordinal(),
                formatter.formatSquare(), ColorPalette.getBlue());
        // Root0 uses the variable plus separate subscript tags around 0, while Root1 and Root2 are
        // single strings with a subscript character. initSymbols writes the model in the same way.
        table.putTokensWithTransparency(EquationVariable.Root0.ordinal(),
                new String[]{Messages.translate("x"), ExprTags.subStart, "0", ExprTags.subEnd}, ColorPalette.getRed());
        table.putTokensWithTransparency(EquationVariable.Root1.ordinal(),
                new String[]{Messages.translate("x\u2081")}, ColorPalette.getRed());
        table.putTokensWithTransparency(EquationVariable.Root2.ordinal(),
                new String[]{Messages.translate("x\u2082")}, ColorPalette.getRed());
        table.putTokensWithTransparency(EquationVariable.CoefficientP.ordinal(),
                new String[]{Messages.translate("p")}, ColorPalette.getLightGreen());
        table.putTokensWithTransparency(EquationVariable.CoefficientQ.ordinal(),
                new String[]{Messages.translate("q")}, ColorPalette.getLightGreen());
        table.putTokensWithTransparency(EquationVariable.PointX.ordinal(),
                new String[]{Messages.translate("x")}, ColorPalette.getRed());
        table.putTokensWithTransparency(EquationVariable.PointY.ordinal(),
                new String[]{Messages.translate("y")}, ColorPalette.getRed());
        // PointYValue and FreeForm get identical f(x) tokens and colour, so in this table they
        // differ only by key.
        table.putTokensWithTransparency(EquationVariable.PointYValue.ordinal(),
                new String[]{Messages.translate("f(x)")}, ColorPalette.getRed());
        table.putTokensWithTransparency(EquationVariable.VertexPoint.ordinal(),
                new String[]{Messages.translate("V")}, ColorPalette.getRed());
        table.putTokensWithTransparency(EquationVariable.FreeForm.ordinal(),
                new String[]{Messages.translate("f(x)")}, ColorPalette.getRed());
        return table;
    }

    /**
     * Both values are null, so quadraticFormula passes a null map to build and only symbols are
     * laid out.
     */
    public FormatState quadraticFormulaDefault() {
        return quadraticFormula(null, null);
    }

    /*
     * (x₁ + x₂)² = (-B/A)²
     */
    public FormatState quadraticFormula(MathNode aValue, MathNode bValue) {
        // The left side is copied from rootsSquaredText through getLines, so it follows the
        // current root symbols. Example: A = 1, B = -5 gives (5/1)² = 25 on the right, matching (2
        // + 3)² for the roots 2 and 3.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] rootsText = rootsSquaredText().getLines();
        formatter.addTokens(rootsText);
        formatter.addToken(" = ");
        formatter.addToken("(");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        // Coefficients are attached to existing tokens instead of being added as tokens of their
        // own. Here B rides on the minus sign in IfNotSimpleOrRoot mode, and A rides on the
        // denominator's opening tag in NotDisplay mode.
        formatter.addTokenWith("-", EquationVariable.CoefficientB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart,
                EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        // numberMap stays null unless at least one value is given. After that, only non-null
        // values are keyed, by the ordinal of the variable they fill. For example, passing only
        // aValue gives a one-entry map under CoefficientA.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientB.ordinal(), bValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * Lays out only the (x₁ + x₂)² side. The sum inside comes from rootSumParts, so it uses
     * ArithmeticFormatter's sum layout rather than a literal plus.
     */
    public FormatState rootsSquaredText() {
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken("(");
        String[] rootsPart = rootSumParts();
        formatter.addTokens(rootsPart);
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        // Built with a null map, so this piece never carries numbers. quadraticFormula adds its
        // values on its own builder after copying these lines.
        return formatter.build(null);
    }

    /**
     * All four values are null, so the result shows only the letters A, B, C and the variable.
     */
    public FormatState standardFormExpansionDefault() {
        return standardFormExpansion(null, null, null, null);
    }

    /*
     * f(x) = A * x^2 + B * x +C
     */
    public FormatState standardFormExpansion(MathNode aValue, MathNode bValue, MathNode cValue, MathNode xValue) {
        // PointX is bound to the opening bracket of f( ) in NotDisplay mode and again to both
        // multiplication signs, so a supplied xValue can reach f(x) and both terms. The x² term
        // uses IfNotNaturalOrPI, while the linear term uses IfNotSimpleOrRoot.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(functionPrefix);
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        // A, B and C ride on the equals sign and on the two literal plus signs, so the pluses are
        // emitted whatever the sign of B or C.
        formatter.addTokenWith(" = ", EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addTokenWith(" + ", EquationVariable.CoefficientB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", EquationVariable.CoefficientC.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        // Example: A = 1, B = -5, C = 6, x = 2 puts four entries under CoefficientA, CoefficientB,
        // CoefficientC and PointX. If all four arguments are null, the map is null.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null && cValue == null && xValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientB.ordinal(), bValue);
            }
            if(cValue != null) {
                numberMap.put(EquationVariable.CoefficientC.ordinal(), cValue);
            }
            if(xValue != null) {
                numberMap.put(EquationVariable.PointX.ordinal(), xValue);
            }
        }
        return formatter.build(numberMap);
    }

    /*
     * 1/x₁ + 1/x₂ = x₂/(x₁*x₂) + x₁/(x₁*x₂) = (x₁ + x₂)/(x₁*x₂)
     */
    public FormatState rootsProductExpansion() {
        // Example with roots 2 and 3: 1/2 + 1/3 = 3/6 + 2/6 = 5/6. Every root is read through
        // termAt, so it follows the current symbols. The map is null, so no numbers are
        // substituted.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] linesText = this.rootPairText().getLines();
        formatter.addTokens(linesText);
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        // The first fraction is 1/x₁ widened by x₂, so Root2 is its numerator over Root1·Root2.
        // The second fraction uses Root1 as its numerator over the same product.
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(" + ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // The last step adds the two numerators over the shared denominator Root1·Root2.
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(" + ");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        return formatter.build(null);
    }

    /**
     * includeRoots is passed through unchanged, and every coefficient stays null.
     */
    public FormatState fractionFormDefault(boolean includeRoots) {
        return fractionForm(includeRoots, null, null, null);
    }

    /*
     * 1/x₁ + 1/x₂ [= (-B/A)/(C/A)] = -B/C
     */
    public FormatState fractionForm(boolean includeRoots,
                                         MathNode aValue, MathNode bValue, MathNode cValue) {
        // Example: A = 1, B = -5, C = 6 with roots 2 and 3 gives 1/2 + 1/3 = (5/1)/(6/1) = 5/6,
        // equal to -B/C = 5/6.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] linesText = this.rootPairText().getLines();
        formatter.addTokens(linesText);
        // The middle step (-B/A)/(C/A) is a fraction whose numerator and denominator are
        // themselves fractions, so the tags nest two deep. With includeRoots false it is skipped,
        // leaving the left side = -B/C.
        if(includeRoots) {
            formatter.addToken(" = ");
            formatter.addToken(ExprTags.fractionStart);
            formatter.addToken(ExprTags.counterStart);
            formatter.addToken(ExprTags.fractionStart);
            formatter.addToken(ExprTags.counterStart);
            formatter.addTokenWith("-",
                    EquationVariable.CoefficientB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
            formatter.addToken(ExprTags.counterEnd);
            formatter.addTokenWith(ExprTags.denominatorStart, EquationVariable.CoefficientA.ordinal(),
                    FormatSpan.FormatMode.NotDisplay);
            formatter.addToken(ExprTags.denominatorEnd);
            formatter.addToken(ExprTags.fractionEnd);
            formatter.addToken(ExprTags.counterEnd);
            formatter.addToken(ExprTags.denominatorStart);
            formatter.addToken(ExprTags.fractionStart);
            formatter.addTokenWith(ExprTags.counterStart, EquationVariable.CoefficientC.ordinal(),
                    FormatSpan.FormatMode.NotDisplay);
            formatter.addToken(ExprTags.counterEnd);
            formatter.addTokenWith(ExprTags.denominatorStart, EquationVariable.CoefficientA.ordinal(),
                    FormatSpan.FormatMode.NotDisplay);
            formatter.addToken(ExprTags.denominatorEnd);
            formatter.addToken(ExprTags.fractionEnd);
            formatter.addToken(ExprTags.denominatorEnd);
            formatter.addToken(ExprTags.fractionEnd);
        }
        // The closing -B/C binds B to the minus sign and C to the denominator tag. A is bound only
        // inside the optional middle step.
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addTokenWith("-",
                EquationVariable.CoefficientB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart, EquationVariable.CoefficientC.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // A, B and C are each keyed only when non-null. The map is null only when all three are
        // null.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null && cValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientB.ordinal(), bValue);
            }
            if(cValue != null) {
                numberMap.put(EquationVariable.CoefficientC.ordinal(), cValue);
            }
        }
        return formatter.build(numberMap);
    }

    /*
     *  1      1
     * --- + ---
     *  x₁     x₂
     */
    public FormatState rootPairText() {
        // Shared left side for rootsProductExpansion and fractionForm. Both copy its lines, so a
        // layout change here shows up in both.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("1");
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(" + ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("1");
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        return formatter.build(null);
    }

    /**
     * Both values are null, so the result carries only symbols.
     */
    public FormatState sumOfRootsDefault() {
        return sumOfRootsText(null, null);
    }

    /*
     *              B
     * x₁ + x₂ = - ---
     *              A
     */
    public FormatState sumOfRootsText(MathNode aValue, MathNode bValue) {
        // Here the minus is a standalone token and B sits in NotDisplay mode on the numerator tag,
        // unlike quadraticFormula, where B rides on the minus. Example: A = 2, B = -6 gives x₁ +
        // x₂ = -(-6)/2 = 3.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] linesRootsSumText = this.rootSumParts();
        formatter.addTokens(linesRootsSumText);
        formatter.addToken(" = ");
        formatter.addToken(" - ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, EquationVariable.CoefficientB.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart, EquationVariable.CoefficientA.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // Only aValue and bValue are considered. Either one alone creates a one-entry map.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientB.ordinal(), bValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * Puts the current Root1 and Root2 entries at indexes 0 and 1 of a temporary table and lets
     * ArithmeticFormatter lay out their sum, passing false to formatSumFlag. It returns bare
     * tokens rather than a FormatState so callers can splice them into a larger builder.
     */
    public String[] rootSumParts() {
        ArgumentTable temp = new ArgumentTable();
        temp.putCopy(0, this.termAt(EquationVariable.Root1.ordinal()));
        temp.putCopy(1, this.termAt(EquationVariable.Root2.ordinal()));
        ArithmeticFormatter formatter = new ArithmeticFormatter(temp);
        return formatter.formatSumFlag(false);
    }

    /**
     * All three values are null, so the result shows only symbols.
     */
    public FormatState productOfRootsDefault() {
        return productOfRootsText(null, null, null);
    }

    /*
     * x₁² + x₂² = (-B/A)² - 2*C/A
     */
    public FormatState productOfRootsText(MathNode aValue, MathNode bValue, MathNode cValue) {
        // Builds x₁² + x₂² = (-B/A)² - 2·C/A, with the left side copied from rootSquaresText.
        // Example: A = 1, B = -5, C = 6 gives 25 - 12 = 13, which equals 2² + 3².
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] fractionText = this.rootSquaresText().getLines();
        formatter.addTokens(fractionText);
        formatter.addToken(" = ");
        formatter.addToken("(");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addTokenWith("-",
                EquationVariable.CoefficientB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart, EquationVariable.CoefficientA.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        // The factor 2 and its signs are literals, so only A, B and C can receive values.
        formatter.addToken("-");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, EquationVariable.CoefficientC.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart,
                EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // Keys the three coefficients under their own ordinals, each only if supplied.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null && cValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientB.ordinal(), bValue);
            }
            if(cValue != null) {
                numberMap.put(EquationVariable.CoefficientC.ordinal(), cValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * First line of a chain: x₁² + x₂² = x₁² + x₂² + 2x₁x₂ - 2x₁x₂ =, which adds and removes the
     * same product. The trailing equals sign leaves the line open for sumOfSquaresOfRoots, which
     * starts with one.
     */
    public FormatState rootSquaresSumText() {
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] squaresText = this.rootSquaresText().getLines();
        formatter.addTokens(squaresText);
        formatter.addToken(" = ");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(" + ");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(" + ");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(" - ");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(" =");
        return formatter.build(null);
    }

    /**
     * A continuation line with no left side, meant to follow rootSquaresSumText. With roots 2 and
     * 3: (2 + 3)² - 2·2·3 = 25 - 12 = 13.
     */
    public FormatState sumOfSquaresOfRoots() {
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(" = ");
        formatter.addToken("(");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(" + ");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(" - ");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        return formatter.build(null);
    }

    /**
     * Shared left side x₁² + x₂², copied by productOfRootsText and rootSquaresSumText.
     */
    public FormatState rootSquaresText() {
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(" + ");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        return formatter.build(null);
    }

    /**
     * Reads the current symbols slot, so after setVariable it reflects the new slot.
     */
    public String[] getSymbolNames() {
        return this.symbols.getResolvedTokens();
    }

    /**
     * Both values are null, so the result shows q, Δ and A symbolically.
     */
    public FormatState vertexYDefault() {
        return vertexYText(null, null);
    }

    /**
     * Returns the translated default until setVariable replaces it with the new slot's first
     * token.
     */
    public String getVariableName() {
        return this.variableName;
    }

    /*
     *          Δ
     * q = - ------
     *         4*A
     */
    public FormatState vertexYText(MathNode aValue, MathNode discriminantValue) {
        // The vertex symbol comes from the CoefficientQ entry. Δ is bound to the numerator tag in
        // NotDisplay mode, and A to the multiplication sign after 4. Example: A = 1, B = -5, C = 6
        // gives Δ = 1 and q = -1/4, which matches f(5/2) = 6.25 - 12.5 + 6.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addFromToken(this.termAt(EquationVariable.CoefficientQ.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(" - ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, EquationVariable.Discriminant.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("4");
        formatter.addTokenWith("*", EquationVariable.CoefficientA.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // discriminantValue is keyed under Discriminant here, unlike rootFormulaText, which keys
        // its value under DiscriminantSquareRoot.
        HashMap numberMap = null;
        if(!(aValue == null && discriminantValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(discriminantValue != null) {
                numberMap.put(EquationVariable.Discriminant.ordinal(), discriminantValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * Both coordinates are null, so the result shows the letters p and q.
     */
    public FormatState vertexPointDefault() {
        return vertexPointText(null, null);
    }

    /*
     * V = (p,  q)
     */
    public FormatState vertexPointText(MathNode aValue, MathNode bValue) {
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addFromToken(this.termAt(EquationVariable.VertexPoint.ordinal()));
        formatter.addToken(" = ");
        // P rides on the opening bracket and Q on the comma token, both in NotDisplay mode.
        formatter.addTokenWith("(", EquationVariable.CoefficientP.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addTokenWith(",  ", EquationVariable.CoefficientQ.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        // The parameters fill the coordinates: aValue is keyed under CoefficientP and bValue under
        // CoefficientQ, not under coefficients A and B. Example: p = 5/2, q = -1/4 gives V = (5/2,
        // -1/4).
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientP.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientQ.ordinal(), bValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * All four values are null, so the result is purely symbolic.
     */
    public FormatState vertexFormDefault() {
        return vertexFormText(null, null, null, null);
    }

    /**
     * All three coefficients are null, so the result shows Δ = B² - 4AC in letters.
     */
    public FormatState discriminantDefault() {
        return discriminantText(null, null, null);
    }

    /*
     * f(x) = A * (x - p)² + q
     */
    public FormatState vertexFormText(MathNode aValue, MathNode bValue, MathNode cValue, MathNode xValue) {
        // Uses the same f( ) head as standardFormExpansion, followed by A·(x - p)² + q. Example: A
        // = 1, p = 5/2, q = -1/4 gives f(x) = 1·(x - 5/2)² - 1/4.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(functionPrefix);
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        formatter.addTokenWith(" = ", EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("*");
        // PointX is bound again to the inner opening bracket, so a supplied x can appear both in
        // f(x) and inside (x - p).
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addTokenWith(" - ", EquationVariable.CoefficientP.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addTokenWith(" + ", EquationVariable.CoefficientQ.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        // The parameters map as aValue to CoefficientA, bValue to CoefficientP, cValue to
        // CoefficientQ and xValue to PointX. The second and third arguments are therefore vertex
        // coordinates, not B and C.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null && cValue == null && xValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientP.ordinal(), bValue);
            }
            if(cValue != null) {
                numberMap.put(EquationVariable.CoefficientQ.ordinal(), cValue);
            }
            if(xValue != null) {
                numberMap.put(EquationVariable.PointX.ordinal(), xValue);
            }
        }
        return formatter.build(numberMap);
    }

    /*
     * Δ = B² - 4AC
     */
    public FormatState discriminantText(MathNode aValue, MathNode bValue, MathNode cValue) {
        // B is bound to the equals sign in IfNotNaturalOrPI mode, the same mode
        // standardFormExpansion uses for x before its square. A and C use IfNotSimpleOrRoot on the
        // two multiplication signs. Example: A = 1, B = -5, C = 6 gives Δ = 25 - 24 = 1.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addFromToken(this.termAt(EquationVariable.Discriminant.ordinal()));
        formatter.addTokenWith(" = ", EquationVariable.CoefficientB.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(" - ");
        formatter.addToken("4");
        formatter.addTokenWith("*", EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", EquationVariable.CoefficientC.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        // Each supplied coefficient is keyed under its own ordinal.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null && cValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientB.ordinal(), bValue);
            }
            if(cValue != null) {
                numberMap.put(EquationVariable.CoefficientC.ordinal(), cValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * Example: prefix f and resolved tokens [x] give [f, (, x, )]. Tokens [x, y] give [f, (, x, y,
     * )] with no separator, because the tokens are copied one by one. An empty array gives [f, (,
     * )].
     */
    public void buildLabelParts() {
        String[] functionSymbols = this.symbols.getResolvedTokens();
        ArrayList tokens = new ArrayList<String>();
        tokens.add(this.functionPrefix);
        tokens.add("(");
        for(int i = 0; i <= functionSymbols.length - 1; i++) {
            tokens.add(functionSymbols[i]);
        }
        tokens.add(")");
        // toArray fills a freshly sized array, so the field gets a new array. Arrays handed out
        // earlier by getLabelParts keep their old contents.
        this.labelParts = new String[tokens.size()];
        tokens.toArray(this.labelParts);
    }

    /**
     * rootIndex is passed straight on and later used as a model index in termAt.
     */
    public FormatState rootFractionDefault(int rootIndex) {
        return rootFractionText(rootIndex, null, null);
    }

    /**
     * Builds a fresh red slot around variableName and writes the three root symbols into the
     * model, so a name x yields x₀, x₁ and x₂. It does not rebuild labelParts. Calling it again
     * after setVariable replaces that slot with a red one while keeping the name setVariable set.
     */
    public void initSymbols() {
        this.symbols = new ArgumentSlot();
        this.symbols.setTokens(new String[]{this.variableName});
        this.symbols.setTransparency(ColorPalette.getRed());
        this.model.putTokensWithTransparency(EquationVariable.Root0.ordinal(),
                new String[]{this.symbols.getTokens()[0], ExprTags.subStart, "0", ExprTags.subEnd}, ColorPalette.getRed());
        this.model.putTokensWithTransparency(EquationVariable.Root1.ordinal(),
                new String[]{this.symbols.getTokens()[0] + "\u2081"}, ColorPalette.getRed());
        this.model.putTokensWithTransparency(EquationVariable.Root2.ordinal(),
                new String[]{this.symbols.getTokens()[0] + "\u2082"}, ColorPalette.getRed());
    }

    /*
     *           B
     * x₀ = - -------
     *          2*A
     */
    public FormatState rootFractionText(int rootIndex, MathNode aValue, MathNode bValue) {
        // Builds x₀ = -B/(2A) for the double root, with B on the numerator tag and A on the
        // multiplication sign after 2. Example: A = 1, B = -4 gives x₀ = 4/2 = 2.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addFromToken(this.termAt(rootIndex));
        formatter.addToken(" = ");
        formatter.addToken(" - ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, EquationVariable.CoefficientB.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addTokenWith("*", EquationVariable.CoefficientA.ordinal(),
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // Only A and B can receive values. The root symbol on the left comes from
        // termAt(rootIndex).
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientB.ordinal(), bValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * Writes the slot's tokens under Discriminant and derives the square-root entry from them
     * through formatSquare, both in blue, replacing whatever the model held. The field is assigned
     * first because both later steps read it. A null argument throws at getTokens.
     */
    public void setDiscriminantSymbol(ArgumentSlot discriminantSymbol) {
        this.discriminantSymbol = discriminantSymbol;
        this.model.putTokensWithTransparency(EquationVariable.Discriminant.ordinal(),
                this.discriminantSymbol.getTokens(), ColorPalette.getBlue());
        ArgumentTable temp = new ArgumentTable();
        temp.putCopy(0, this.discriminantSymbol);
        ArithmeticFormatter formatter = new ArithmeticFormatter(temp);
        this.model.putTokensWithTransparency(EquationVariable.DiscriminantSquareRoot.ordinal(),
                formatter.formatSquare(), ColorPalette.getBlue());
    }

    /**
     * All four values are null, so the result shows A, the variable and the root symbols.
     */
    public FormatState factoredFormDefault() {
        return factoredFormText(null, null, null, null);
    }

    /**
     * Replaces the variable slot and derives the rest from it: variableName from the first token,
     * labelParts from the resolved tokens, and the three root symbols, now coloured with the
     * slot's own transparency instead of red. The slot must have at least one token, or
     * getTokens()[0] throws. buildLabelParts runs after the assignment because it reads
     * this.symbols.
     */
    public void setVariable(ArgumentSlot symbols) {
        this.symbols = symbols;
        this.variableName = this.symbols.getTokens()[0];
        buildLabelParts();
        this.model.putTokensWithTransparency(EquationVariable.Root0.ordinal(),
                new String[]{this.symbols.getTokens()[0], ExprTags.subStart, "0", ExprTags.subEnd}, this.symbols.getTransparency());
        this.model.putTokensWithTransparency(EquationVariable.Root1.ordinal(),
                new String[]{this.symbols.getTokens()[0] + "\u2081"}, this.symbols.getTransparency());
        this.model.putTokensWithTransparency(EquationVariable.Root2.ordinal(),
                new String[]{this.symbols.getTokens()[0] + "\u2082"}, this.symbols.getTransparency());
    }

    /*
     * f(x) = A * (x - x₁)*(x - x₂)
     */
    public FormatState factoredFormText(MathNode aValue, MathNode bValue, MathNode cValue, MathNode xValue) {
        // Builds f(x) = A·(x - x₁)·(x - x₂), with each root bound to the minus sign inside its
        // bracket and PointX bound to each opening bracket. Example: A = 1 with roots 2 and 3
        // gives 1·(x - 2)·(x - 3).
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(functionPrefix);
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        formatter.addTokenWith(" = ", EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addTokenWith(" - ", EquationVariable.Root1.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");
        formatter.addToken("*");
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addTokenWith(" - ", EquationVariable.Root2.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");
        // The parameters map as aValue to CoefficientA, bValue to Root1, cValue to Root2 and
        // xValue to PointX.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null && cValue == null && xValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.Root1.ordinal(), bValue);
            }
            if(cValue != null) {
                numberMap.put(EquationVariable.Root2.ordinal(), cValue);
            }
            if(xValue != null) {
                numberMap.put(EquationVariable.PointX.ordinal(), xValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * All three values are null, so the result shows the symbolic double-root form.
     */
    public FormatState vertexFactoredFormDefault() {
        return vertexFactoredFormText(null, null, null);
    }

    /*
     * f(x) = A * (x - x₀)²
     */
    public FormatState vertexFactoredFormText(MathNode aValue, MathNode bValue, MathNode cValue) {
        // The double-root counterpart of factoredFormText, using Root0 once and squaring the
        // bracket. Example: A = 1, x₀ = 2 gives f(x) = 1·(x - 2)².
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(this.functionPrefix);
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        formatter.addTokenWith(" = ", EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addTokenWith(" - ", EquationVariable.Root0.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        // The parameters map as aValue to CoefficientA, bValue to Root0 and cValue to PointX.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null && cValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.Root0.ordinal(), bValue);
            }
            if(cValue != null) {
                numberMap.put(EquationVariable.PointX.ordinal(), cValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * Returns the field's array itself. buildLabelParts replaces that array rather than changing
     * it.
     */
    public String[] getLabelParts() {
        return this.labelParts;
    }

    /**
     * Only the f( ) head, with PointX bound in NotDisplay mode to the opening bracket. A null
     * pointX gives a null map.
     */
    public FormatState pointXLabel(MathNode pointX) {
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(this.functionPrefix);
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        HashMap numberMap = null;
        if(pointX != null) {
            numberMap = new HashMap();
            numberMap.put(EquationVariable.PointX.ordinal(), pointX);
        }
        return formatter.build(numberMap);
    }

    /*
     * f(x) <relation> 0 dla  x <element symbol> <range>
     */
    public FormatState argumentRangeNote(Relation relation, SolutionSet range) {
        // The relation symbol comes from ExpressionFormatter.relationSymbol, and the right side is
        // always the literal 0. The variable is a plain token taken from variableName, not bound
        // to PointX. range must be non-null because toTokens is called on it.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(this.functionPrefix);
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        formatter.addToken(ExpressionFormatter.relationSymbol(relation));
        formatter.addToken("0");
        // The connecting word is translated together with its surrounding spaces.
        formatter.addToken(Messages.translate(" dla  "));
        formatter.addToken(this.variableName);
        formatter.addToken(SolutionSet.elementSymbol);
        formatter.addTokens(range.toTokens());
        return formatter.build(null);
    }

    public FormatState yInterceptDefault() {
        return yInterceptPointText(null);
    }

    /*
     * P = (0,  C)
     */
    public FormatState yInterceptPointText(MathNode cValue) {
        // The point name is a translated literal, not a model entry, and the x coordinate is
        // always 0. Only C can receive a value, bound to the comma token. Example: C = 6 gives P =
        // (0, 6).
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(Messages.translate("P"));
        formatter.addToken(" = ");
        formatter.addToken("(");
        formatter.addToken("0");
        formatter.addTokenWith(",  ", EquationVariable.CoefficientC.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        HashMap numberMap = null;
        if(cValue != null) {
            numberMap = new HashMap();
            numberMap.put(EquationVariable.CoefficientC.ordinal(), cValue);
        }
        return formatter.build(numberMap);
    }

    /*
     * f(x) ↗ (or ↘) dla  x <element symbol> <interval>
     */
    public FormatState monotonicNote(boolean increasing, SolutionSet openInterval) {
        // Uses an up-right arrow when increasing is true and a down-right arrow otherwise. Apart
        // from that it matches argumentRangeNote, with the relation and the 0 replaced by the
        // arrow. openInterval must be non-null because toTokens is called on it.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(this.functionPrefix);
        formatter.addTokenWith("(", EquationVariable.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        formatter.addToken(increasing ? "\u2197" : "\u2198");
        formatter.addToken(Messages.translate(" dla  "));
        formatter.addToken(this.variableName);
        formatter.addToken(SolutionSet.elementSymbol);
        formatter.addTokens(openInterval.toTokens());
        return formatter.build(null);
    }

    /**
     * Both values are null, so the result shows C/A in letters.
     */
    public FormatState productOfRootsCoefficientDefault() {
        return productOfRootsCoefficientText(null, null);
    }

    /*
     * x₁ * x₂ = C/A
     */
    public FormatState productOfRootsCoefficientText(MathNode bValue, MathNode cValue) {
        // Builds x₁·x₂ = C/A, with the left side laid out by rootProductParts. Example: A = 1, C =
        // 6 gives 6/1 = 6 = 2·3.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] productParts = this.rootProductParts();
        formatter.addTokens(productParts);
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, EquationVariable.CoefficientC.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart, EquationVariable.CoefficientA.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // The first parameter, named bValue, is keyed under CoefficientA, and cValue under
        // CoefficientC.
        HashMap numberMap = null;
        if(!(bValue == null && cValue == null)) {
            numberMap = new HashMap();
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), bValue);
            }
            if(cValue != null) {
                numberMap.put(EquationVariable.CoefficientC.ordinal(), cValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * Works like rootSumParts but calls formatProductFlag(false), so the two root entries are laid
     * out as a product.
     */
    public String[] rootProductParts() {
        ArgumentTable temp = new ArgumentTable();
        temp.putCopy(0, this.termAt(EquationVariable.Root1.ordinal()));
        temp.putCopy(1, this.termAt(EquationVariable.Root2.ordinal()));
        ArithmeticFormatter formatter = new ArithmeticFormatter(temp);
        return formatter.formatProductFlag(false);
    }

    /**
     * Coefficients and Δ stay null, and rootIndex chooses the sign branch.
     */
    public FormatState rootFormulaDefault(int rootIndex) {
        return rootFormulaText(rootIndex, null, null, null);
    }

    /*
     * x₁ = (-B + √Δ) / 2A ; x₂ = (-B - √Δ) / 2A
     */
    public FormatState rootFormulaText(int rootIndex,
                                       MathNode aValue, MathNode bValue, MathNode discriminantValue) {
        // Builds x₁ = (-B + √Δ)/(2A) only when rootIndex is Root1. Any other index, including
        // Root0, gets the minus form.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addFromToken(this.termAt(rootIndex));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        // When a B value is supplied and nearly zero, the minus sign is left out and B binds to
        // the numerator tag itself. Otherwise B rides on a literal minus. The null check comes
        // first, so getValue is never called on a null bValue.
        if(bValue != null && MathUtils.nearlyEquals(bValue.getValue(), 0.0)) {
            formatter.addTokenWith(ExprTags.counterStart, EquationVariable.CoefficientB.ordinal(),
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
        } else {
            formatter.addToken(ExprTags.counterStart);
            formatter.addTokenWith("-", EquationVariable.CoefficientB.ordinal(),
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
        }
        // Only Root1 selects the plus branch. Both branches bind the square-root entry in
        // IfNotSimpleOrRoot mode.
        if(rootIndex == EquationVariable.Root1.ordinal()) {
            formatter.addTokenWith(" + ", EquationVariable.DiscriminantSquareRoot.ordinal(),
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
        } else {
            formatter.addTokenWith(" - ", EquationVariable.DiscriminantSquareRoot.ordinal(),
                    FormatSpan.FormatMode.IfNotSimpleOrRoot);
        }
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addTokenWith("*", EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // discriminantValue is keyed under DiscriminantSquareRoot, the token that appears here, so
        // the value given fills the √Δ slot. Example: A = 1, B = -5 with that slot at 1 gives x₁ =
        // (5 + 1)/2 = 3 and x₂ = (5 - 1)/2 = 2.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null && discriminantValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientB.ordinal(), bValue);
            }
            if(discriminantValue != null) {
                numberMap.put(EquationVariable.DiscriminantSquareRoot.ordinal(), discriminantValue);
            }
        }
        return formatter.build(numberMap);
    }

    /**
     * All three values are null, so the result is symbolic.
     */
    public FormatState completingSquareDefault() {
        return completingSquareText(null, null, null);
    }

    /*
     * (x₁ - x₂)² = (-B/A)² - 4*C/A
     */
    public FormatState completingSquareText(MathNode aValue, MathNode bValue, MathNode cValue) {
        // Builds (x₁ - x₂)² = (-B/A)² - 4·C/A, with the left side copied from
        // rootDifferenceSquaredText. Example: A = 1, B = -5, C = 6 gives 25 - 24 = 1 = (2 - 3)².
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] squaresText = this.rootDifferenceSquaredText().getLines();
        formatter.addTokens(squaresText);
        formatter.addToken(" = ");
        formatter.addToken("(");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addTokenWith("-", EquationVariable.CoefficientB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart,
                EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken("-");
        formatter.addToken("4");
        formatter.addToken("*");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, EquationVariable.CoefficientC.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart, EquationVariable.CoefficientA.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // Each supplied coefficient is keyed under its own ordinal. The map is null only when all
        // three are null.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null && cValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientB.ordinal(), bValue);
            }
            if(cValue != null) {
                numberMap.put(EquationVariable.CoefficientC.ordinal(), cValue);
            }
        }
        return formatter.build(numberMap);
    }

    /*
     * (x₁ - x₂)² = x₁² + x₂² - 2*x₁*x₂ =
     */
    public FormatState rootsSquaredExpansion() {
        // First line of the (x₁ - x₂)² chain, expanding it to x₁² + x₂² - 2x₁x₂. The trailing
        // equals sign leaves it open for rootsSquaredMinusProduct.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] rootsDiffText = this.rootDifferenceSquaredText().getLines();
        formatter.addTokens(rootsDiffText);
        formatter.addToken(" = ");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(" + ");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(" - ");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(" =");
        return formatter.build(null);
    }

    /*
     * = (x₁ + x₂)² - 2*x₁*x₂ - 2*x₁*x₂ =
     */
    public FormatState rootsSquaredMinusProduct() {
        // A continuation that rewrites x₁² + x₂² as (x₁ + x₂)² - 2x₁x₂ and keeps the second
        // -2x₁x₂. It ends with an equals sign for squaredRootsMinusFourProduct. With roots 2 and
        // 3: 25 - 12 - 12 = 1.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(" = ");
        formatter.addToken("(");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(" + ");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(" - ");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(" - ");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(" =");
        return formatter.build(null);
    }

    /**
     * The last continuation, which merges the two products into (x₁ + x₂)² - 4x₁x₂ and has no
     * trailing equals sign. With roots 2 and 3: 25 - 24 = 1.
     */
    public FormatState squaredRootsMinusFourProduct() {
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(" = ");
        formatter.addToken("(");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(" + ");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(" - ");
        formatter.addToken("4");
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        return formatter.build(null);
    }

    /**
     * Shared left side (x₁ - x₂)², copied by completingSquareText and rootsSquaredExpansion.
     */
    public FormatState rootDifferenceSquaredText() {
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken("(");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(" - ");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        return formatter.build(null);
    }

    /**
     * All three values are null, so the result shows only symbols.
     */
    public FormatState expandedFormulaDefault() {
        return expandedFormulaText(null, null, null);
    }

    /*
     *  1      1      (-B/A)² - 2*C/A
     * --- + --- = -----------------
     * x₁²    x₂²        (C/A)²
     */
    public FormatState expandedFormulaText(MathNode aValue, MathNode bValue, MathNode cValue) {
        // Builds 1/x₁² + 1/x₂² as ((-B/A)² - 2·C/A)/(C/A)², a fraction whose numerator and
        // denominator hold nested fractions. Example: A = 1, B = -5, C = 6 gives (25 - 12)/36 =
        // 13/36 = 1/4 + 1/9.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] reciprocalText = this.rootPairSum().getLines();
        formatter.addTokens(reciprocalText);
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("(");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addTokenWith("-", EquationVariable.CoefficientB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart, EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken("-");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, EquationVariable.CoefficientC.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart, EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(ExprTags.counterEnd);
        // The denominator is C/A in brackets, squared, which is the coefficient form of (x₁x₂)².
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("(");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, EquationVariable.CoefficientC.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart, EquationVariable.CoefficientA.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        // A, B and C are keyed only if supplied.
        HashMap numberMap = null;
        if(!(aValue == null && bValue == null && cValue == null)) {
            numberMap = new HashMap();
            if(aValue != null) {
                numberMap.put(EquationVariable.CoefficientA.ordinal(), aValue);
            }
            if(bValue != null) {
                numberMap.put(EquationVariable.CoefficientB.ordinal(), bValue);
            }
            if(cValue != null) {
                numberMap.put(EquationVariable.CoefficientC.ordinal(), cValue);
            }
        }
        return formatter.build(numberMap);
    }

    /*
     *  1      1        x₂²           x₁²
     * --- + --- = ----------- + ----------- =
     * x₁²    x₂²    x₁² * x₂²     x₁² * x₂²
     */
    public FormatState rootsFormulaPart() {
        // First line of the 1/x₁² + 1/x₂² chain. It puts both terms over x₁²·x₂², each numerator
        // being the other root squared, and ends with an equals sign for rootsExpansionText. With
        // roots 2 and 3: 9/36 + 4/36.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        String[] rootsSumText = this.rootPairSum().getLines();
        formatter.addTokens(rootsSumText);
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(" + ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(" =");
        return formatter.build(null);
    }

    /*
     *    x₁² + x₂²      (x₁ + x₂)² - 2*x₁*x₂
     * = ----------- = ---------------------
     *    x₁² * x₂²          (x₁*x₂)²
     */
    public FormatState rootsExpansionText() {
        // A continuation that adds the numerators into (x₁² + x₂²)/(x₁²x₂²), then rewrites that as
        // ((x₁ + x₂)² - 2x₁x₂)/(x₁x₂)², the symbolic form behind expandedFormulaText. With roots 2
        // and 3 both give 13/36.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(" + ");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("(");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(" + ");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken("-");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("(");
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken("*");
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        return formatter.build(null);
    }

    /*
     *  1      1
     * --- + ---
     * x₁²    x₂²
     */
    public FormatState rootPairSum() {
        // Shared left side 1/x₁² + 1/x₂² for expandedFormulaText and rootsFormulaPart. Unlike
        // rootPairText, the roots appear squared in the denominators.
        ExpressionBuilder formatter = new ExpressionBuilder(this.model);
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("1");
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root1.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(" + ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("1");
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addFromToken(this.termAt(EquationVariable.Root2.ordinal()));
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        return formatter.build(null);
    }
}
