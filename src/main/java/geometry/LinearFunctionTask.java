/*
 * Builds display formulas and descriptive sentences for linear-function and analytic-geometry
 * exercises: slope and general line forms, the root, the y-intercept point, the midpoint, both
 * distance formulas, and sign and monotonicity statements. The static getLabels and
 * buildFormulaTable produce a label map and a token table, both keyed by GeometryQuantity
 * ordinals; the constructor stores them as model and cache. Each build method creates a fresh
 * ExpressionFormatter over model, appends literal tokens and quantity slots in reading order, then
 * passes build a map from ordinal to MathNode for the slots whose values are known. The matching
 * get methods pass only nulls, which gives the symbolic form.
 */
package geometry;

import app.formula.ArgumentSlot;
import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.Relation;
import i18n.Messages;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan;
import math.MathNode;
import math.SolutionSet;

public class LinearFunctionTask extends EquationFormatter {

    /**
     * Translated once, when the object is created, and never reassigned in this class; it heads
     * every f(x) prefix and the signature.
     */
    private String functionName = Messages.translate("f");
    /**
     * Holds the argument tokens of the function; initFunction creates it, and buildSignature and
     * getFunctionArguments read its resolved tokens, so both need initFunction to have run first.
     */
    private ArgumentSlot function;
    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor calls initFunction, which copies it into the function slot.
     */
    private String variableName = Messages.translate("x");

    /**
     * Cached token form of the function head, such as f ( x ), built once by buildSignature and
     * returned as-is by getSignature.
     */
    private String[] signature;

    public LinearFunctionTask(ArgumentTable table, LinkedHashMap labels) {
        this.model = table;
        this.cache = labels;
        // Order matters: initFunction creates function, and buildSignature dereferences it, so
        // swapping these two calls would throw a NullPointerException. initFunction also writes
        // into the table passed in as model.
        initFunction();
        buildSignature();
    }
    /**
     * Uses a raw LinkedHashMap, so iteration follows the order of the put calls below. Keys are
     * autoboxed Integer ordinals, and values are translated captions.
     */
    public static LinkedHashMap getLabels() {

        LinkedHashMap labels = new LinkedHashMap();

        labels.put(GeometryQuantity.CoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy"));
        labels.put(GeometryQuantity.CoefficientB.ordinal(), Messages.translate("Wyraz wolny"));
        labels.put(GeometryQuantity.Root0.ordinal(), Messages.translate("Miejsce zerowe"));
        labels.put(GeometryQuantity.PointX.ordinal(), Messages.translate("Argument"));
        labels.put(GeometryQuantity.PointY.ordinal(), Messages.translate("Wartość"));
        // Only the caption word goes through translation; the point letter is appended afterwards,
        // so A and B stay the same in every language.
        labels.put(GeometryQuantity.PointA.ordinal(), Messages.translate("Punkt") + " A");
        labels.put(GeometryQuantity.PointAX.ordinal(), Messages.translate("Współrzędna x punktu") + " A");
        labels.put(GeometryQuantity.PointAY.ordinal(), Messages.translate("Współrzędna y punktu") + " A");
        labels.put(GeometryQuantity.PointB.ordinal(), Messages.translate("Punkt") + " B");
        labels.put(GeometryQuantity.PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " B");
        labels.put(GeometryQuantity.PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " B");
        labels.put(GeometryQuantity.CoefficientGeneralA.ordinal(), Messages.translate("Współczynnik") + " I");
        labels.put(GeometryQuantity.CoefficientGeneralB.ordinal(), Messages.translate("Współczynnik") + " II");
        labels.put(GeometryQuantity.CoefficientGeneralC.ordinal(), Messages.translate("Współczynnik") + " III");
        labels.put(GeometryQuantity.PointYValue.ordinal(), Messages.translate("Wartość funkcji w x"));
        labels.put(GeometryQuantity.DistanceFromPointToLine.ordinal(), Messages.translate("Odległość punktu od prostej"));
        labels.put(GeometryQuantity.DistanceBetweenTwoPoints.ordinal(), Messages.translate("Odległość między dwoma punktami"));
        labels.put(GeometryQuantity.Midpoint.ordinal(), Messages.translate("Środek odcinka"));
        // MidpointX and MidpointY get tokens in buildFormulaTable but no caption here, so a lookup
        // for them in this map finds nothing.
        labels.put(GeometryQuantity.FreeForm.ordinal(), Messages.translate("Wzór funkcji"));

        return labels;
    }
    /**
     * Fills the token table that every formatter here is created over; each quantity ordinal maps
     * to its symbol tokens and a colour, and quantities of the same kind share a colour.
     */
    public static ArgumentTable buildFormulaTable() {

        ArgumentTable table = new ArgumentTable();

        // FreeForm and PointYValue both map to the translated f(x), so on screen they can only be
        // told apart by their ordinals.
        table.putTokensWithTransparency(GeometryQuantity.FreeForm.ordinal(), new String[]{Messages.translate("f(x)")}, ColorPalette.getRed());

        table.putTokensWithTransparency(GeometryQuantity.CoefficientA.ordinal(), new String[]{Messages.translate("a")}, ColorPalette.getOrange());
        table.putTokensWithTransparency(GeometryQuantity.CoefficientB.ordinal(), new String[]{Messages.translate("b")}, ColorPalette.getOrange());

        table.putTokensWithTransparency(GeometryQuantity.CoefficientGeneralA.ordinal(), new String[]{Messages.translate("A")}, ColorPalette.getLightBlue());
        table.putTokensWithTransparency(GeometryQuantity.CoefficientGeneralB.ordinal(), new String[]{Messages.translate("B")}, ColorPalette.getLightBlue());
        table.putTokensWithTransparency(GeometryQuantity.CoefficientGeneralC.ordinal(), new String[]{Messages.translate("C")}, ColorPalette.getLightBlue());

        // The sub markers wrap the 0 so the root shows as x with a subscript 0. initFunction later
        // replaces this entry with one built from the function's argument token.
        table.putTokensWithTransparency(GeometryQuantity.Root0.ordinal(), new String[]{Messages.translate("x"), ExprTags.subStart, "0", ExprTags.subEnd}, ColorPalette.getRed());
        table.putTokensWithTransparency(GeometryQuantity.PointX.ordinal(), new String[]{Messages.translate("x")}, ColorPalette.getRed());
        table.putTokensWithTransparency(GeometryQuantity.PointY.ordinal(), new String[]{Messages.translate("y")}, ColorPalette.getRed());
        table.putTokensWithTransparency(GeometryQuantity.PointYValue.ordinal(), new String[]{Messages.translate("f(x)")}, ColorPalette.getRed());

        table.putTokensWithTransparency(GeometryQuantity.PointA.ordinal(), new String[]{"A"}, ColorPalette.getLightGreen());
        table.putTokensWithTransparency(GeometryQuantity.PointAX.ordinal(), new String[]{Messages.translate("x"), ExprTags.subStart, "A", ExprTags.subEnd}, ColorPalette.getLightGreen());
        table.putTokensWithTransparency(GeometryQuantity.PointAY.ordinal(), new String[]{Messages.translate("y"), ExprTags.subStart, "A", ExprTags.subEnd}, ColorPalette.getLightGreen());

        table.putTokensWithTransparency(GeometryQuantity.PointB.ordinal(), new String[]{"B"}, ColorPalette.getLightGreen());
        table.putTokensWithTransparency(GeometryQuantity.PointBX.ordinal(), new String[]{Messages.translate("x"), ExprTags.subStart, "B", ExprTags.subEnd}, ColorPalette.getLightGreen());
        table.putTokensWithTransparency(GeometryQuantity.PointBY.ordinal(), new String[]{Messages.translate("y"), ExprTags.subStart, "B", ExprTags.subEnd}, ColorPalette.getLightGreen());

        // The midpoint components use the subscript S, matching the S symbol given to Midpoint
        // below.
        table.putTokensWithTransparency(GeometryQuantity.MidpointX.ordinal(), new String[]{Messages.translate("x"), ExprTags.subStart, "S", ExprTags.subEnd}, ColorPalette.getLightGreen());
        table.putTokensWithTransparency(GeometryQuantity.MidpointY.ordinal(), new String[]{Messages.translate("y"), ExprTags.subStart, "S", ExprTags.subEnd}, ColorPalette.getLightGreen());

        // Both distance quantities render as d, and only their ordinals keep them apart.
        table.putTokensWithTransparency(GeometryQuantity.DistanceBetweenTwoPoints.ordinal(), new String[]{"d"}, ColorPalette.getOrange());
        table.putTokensWithTransparency(GeometryQuantity.DistanceFromPointToLine.ordinal(), new String[]{"d"}, ColorPalette.getOrange());
        table.putTokensWithTransparency(GeometryQuantity.Midpoint.ordinal(), new String[]{"S"}, ColorPalette.getLightGreen());

        return table;
    }

    /**
     * All four coordinates are null, so buildDistanceFormula passes build a null map and the
     * formula stays symbolic.
     */
    public FormatState getDistanceFormula() {

        MathNode ax = null;
        MathNode ay = null;
        MathNode bx = null;
        MathNode by = null;

        return buildDistanceFormula(ax, ay, bx, by);
    }
    /**
     * Lays out d = sqrt((xB - xA)^2 + (yB - yA)^2). For example, with A(1, 2) and B(4, 6) the
     * terms are 3^2 + 4^2 = 25, so d = 5. Each non-null argument fills the slot of its own point
     * component.
     */
    public FormatState buildDistanceFormula(MathNode ax, MathNode ay, MathNode bx, MathNode by) {
        
        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addFromToken(termAt(GeometryQuantity.DistanceBetweenTwoPoints.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.sqrtStart);

        // Each addTokenWith appends the literal first and then the slot for the given quantity, so
        // "(" opens the bracket and xB follows it.
        formatter.addTokenWith("(", GeometryQuantity.PointBX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" - ", GeometryQuantity.PointAX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);

        formatter.addToken("+");

        formatter.addTokenWith("(", GeometryQuantity.PointBY.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" - ", GeometryQuantity.PointAY.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);

        formatter.addToken(ExprTags.sqrtEnd);

        // The map stays null unless at least one argument is non-null, so build receives null
        // rather than an empty map when nothing is known.
        Map<Integer, MathNode> tokenExpressions = null;

        if(ax != null || ay != null || bx != null || by != null) {

            tokenExpressions = new HashMap<>();

            if(ax != null) tokenExpressions.put(GeometryQuantity.PointAX.ordinal(), ax);
            if(ay != null) tokenExpressions.put(GeometryQuantity.PointAY.ordinal(), ay);
            if(bx != null) tokenExpressions.put(GeometryQuantity.PointBX.ordinal(), bx);
            if(by != null) tokenExpressions.put(GeometryQuantity.PointBY.ordinal(), by);
        }

        // The raw HashMap cast only matches build's parameter type. When the map is non-null it
        // holds only the non-null entries.
        return formatter.build((HashMap) tokenExpressions);
    }

    /**
     * Symbolic form with every slot empty and the d = label shown; it is the same as
     * getDistanceToLineFormulaFlag(false).
     */
    public FormatState getDistanceToLineFormula() {

        MathNode x0 = null;
        MathNode y0 = null;
        MathNode a = null;
        MathNode b = null;
        MathNode c = null;

        return buildDistanceToLineFormula(x0, y0, a, b, c);
    }
    /**
     * Thin wrapper that always keeps the d = prefix.
     */
    public FormatState buildDistanceToLineFormula(MathNode x0, MathNode y0, MathNode a, MathNode b, MathNode c) {

        return buildDistanceToLineFormulaCore(x0, y0, a, b, c, false);
    }
    /**
     * Lays out |A*x + B*y + C| over sqrt(A^2 + B^2), using point A's components as the point. For
     * example, A=3, B=4, C=-5 at (1, 1) gives |3+4-5| / 5 = 2/5. When omitLabels is true, the
     * leading d = is left out.
     */
    public FormatState buildDistanceToLineFormulaCore(MathNode x0, MathNode y0, MathNode a, MathNode b, MathNode c, boolean omitLabels) {

        ExpressionFormatter formatter = new ExpressionFormatter(model);

        if(!omitLabels) {

            formatter.addFromToken(termAt(GeometryQuantity.DistanceFromPointToLine.ordinal()));
            formatter.addToken(" = ");
        }
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        // The absolute-value bars enclose the whole numerator, with the opening bar written as the
        // literal before A's slot.
        formatter.addTokenWith("|", GeometryQuantity.CoefficientGeneralA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", GeometryQuantity.PointAX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", GeometryQuantity.CoefficientGeneralB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", GeometryQuantity.PointAY.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", GeometryQuantity.CoefficientGeneralC.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken("|");

        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);

        // The denominator's coefficient slots use the IfNotNaturalOrPI mode, while the numerator's
        // use IfNotSimpleOrRoot, so the same A and B values may be formatted differently in the
        // two places.
        formatter.addTokenWith(ExprTags.sqrtStart, GeometryQuantity.CoefficientGeneralA.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addTokenWith("+", GeometryQuantity.CoefficientGeneralB.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
        formatter.addToken(ExprTags.powStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.powEnd);
        formatter.addToken(ExprTags.sqrtEnd);

        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);

        Map<Integer, MathNode> tokenExpressions = null;

        if(x0 != null || y0 != null || a != null || b != null || c != null) {

            tokenExpressions = new HashMap<>();

            // x0 and y0 fill the PointAX and PointAY slots, because point A stands for the point
            // whose distance is measured.
            if(x0 != null) tokenExpressions.put(GeometryQuantity.PointAX.ordinal(), x0);
            if(y0 != null) tokenExpressions.put(GeometryQuantity.PointAY.ordinal(), y0);

            if(a != null) tokenExpressions.put(GeometryQuantity.CoefficientGeneralA.ordinal(), a);
            if(b != null) tokenExpressions.put(GeometryQuantity.CoefficientGeneralB.ordinal(), b);
            if(c != null) tokenExpressions.put(GeometryQuantity.CoefficientGeneralC.ordinal(), c);
        }

        return formatter.build((HashMap) tokenExpressions);
    }
    /**
     * Symbolic form in which the caller chooses whether the d = label is shown.
     */
    public FormatState getDistanceToLineFormulaFlag(boolean omitLabels) {

        MathNode x0 = null;
        MathNode y0 = null;
        MathNode a = null;
        MathNode b = null;
        MathNode c = null;

        return buildDistanceToLineFormulaCore(x0, y0, a, b, c, omitLabels);
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes the signature seen
     * by later callers.
     */
    public String[] getSignature() {

        return signature;
    }

    /**
     * Renders f(x) with the argument slot in NotDisplay mode; x, when given, is the value bound to
     * that PointX slot.
     */
    public FormatState buildFunctionCallText(MathNode x) {

        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addToken(functionName);
        formatter.addTokenWith("(", GeometryQuantity.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");

        Map<Integer, MathNode> tokenExpressions = null;

        if(x != null) {

            tokenExpressions = new HashMap<>();

            tokenExpressions.put(GeometryQuantity.PointX.ordinal(), x);
        }

        return formatter.build((HashMap) tokenExpressions);
    }
    /**
     * Symbolic general form A*x + B*y + C = 0, with all three coefficients unset.
     */
    public FormatState getLineEquation() {

        MathNode a = null;
        MathNode b = null;
        MathNode c = null;

        return buildLineEquation(a, b, c);
    }
    public FormatState buildLineEquation(MathNode a, MathNode b, MathNode c) {
        
        ExpressionFormatter formatter = new ExpressionFormatter(model);

        // The empty literal makes the equation begin directly with A's slot. The x and y slots are
        // never filled by this method's arguments.
        formatter.addTokenWith("", GeometryQuantity.CoefficientGeneralA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", GeometryQuantity.PointX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", GeometryQuantity.CoefficientGeneralB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", GeometryQuantity.PointY.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", GeometryQuantity.CoefficientGeneralC.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(" = ");
        formatter.addToken("0");

        Map<Integer, MathNode> tokenExpressions = null;

        if(a != null || b != null || c != null) {

            tokenExpressions = new HashMap<>();

            // Only coefficients that are given are bound. For example, passing a and c but a null
            // b leaves B symbolic.
            if(a != null) tokenExpressions.put(GeometryQuantity.CoefficientGeneralA.ordinal(), a);
            if(b != null) tokenExpressions.put(GeometryQuantity.CoefficientGeneralB.ordinal(), b);
            if(c != null) tokenExpressions.put(GeometryQuantity.CoefficientGeneralC.ordinal(), c);
        }

        return formatter.build((HashMap) tokenExpressions);
    }

    /**
     * Produces text of the shape f(x) [relation] 0 for x in [solutions]. solutions is dereferenced
     * for its tokens, so a null set throws a NullPointerException.
     */
    public FormatState buildSignText(Relation relation, SolutionSet solutions) {

        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addToken(functionName);
        formatter.addTokenWith("(", GeometryQuantity.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        formatter.addToken(relationSymbol(relation));
        formatter.addToken("0");

        // The lookup key is the concatenation of both pieces, spaces included, so the catalog
        // entry must match that exact string.
        formatter.addToken(Messages.translate(" dla "+" "));
        formatter.addToken(getVariableName());
        formatter.addToken(SolutionSet.elementSymbol);

        // The solution tokens are appended verbatim after the element symbol; none of them pass
        // through slot formatting.
        formatter.addTokens(solutions.toTokens());

        // Nothing here uses a slot value, so build gets a null map.
        return formatter.build(null);
    }

    /**
     * Produces text of the shape For a = 0, intersect, b = 0, using termAt for the coefficient
     * symbols and the shared intersect symbol from SolutionSet.
     */
    public FormatState buildDegenerateEqualText() {

        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addToken(Messages.translate("Dla "));
        formatter.addFromToken(termAt(GeometryQuantity.CoefficientA.ordinal()));
        formatter.addToken("=");
        // The trailing space in the 0 token separates it from the intersect symbol that follows.
        formatter.addToken("0"+" ");
        formatter.addToken(SolutionSet.intersectSymbol);
        formatter.addFromToken(termAt(GeometryQuantity.CoefficientB.ordinal()));
        formatter.addToken("=");
        formatter.addToken("0");

        return formatter.build(null);
    }

    /**
     * Maps a point quantity to the ordinal of its x component. For example, PointB gives PointBX.
     * Any other quantity gives -1.
     */
    @Override
    public int getFirstComponent(int pointType) {

        // values() is indexed directly, so a pointType outside the enum's ordinal range throws
        // ArrayIndexOutOfBoundsException instead of falling through to default.
        GeometryQuantity enumPointType = GeometryQuantity.values()[pointType];

        switch (enumPointType) {

            case PointA:

                return GeometryQuantity.PointAX.ordinal();

            case PointB:

                return GeometryQuantity.PointBX.ordinal();

            case Midpoint:

                return GeometryQuantity.MidpointX.ordinal();

            default:

                return -1;
        }
    }
    /**
     * The y counterpart of getFirstComponent. For example, Midpoint gives MidpointY, and non-point
     * quantities give -1.
     */
    @Override
    public int getSecondComponent(int pointType) {

        GeometryQuantity enumPointType = GeometryQuantity.values()[pointType];

        switch (enumPointType) {

            case PointA:

                return GeometryQuantity.PointAY.ordinal();

            case PointB:
                
                return GeometryQuantity.PointBY.ordinal();

            case Midpoint:

                return GeometryQuantity.MidpointY.ordinal();

            default:

                return -1;
        }
    }
    /**
     * This and the other overrides below that return -1 report that the quantity has no such term
     * or component in this task, whatever argument is passed.
     */
    @Override
    public int getFirstTerm(int lineType) {

        return -1;
    }
    @Override
    public int getSecondTerm(int lineType) {

        return -1;
    }
    @Override
    public int getCrossTerm(int lineType1, int lineType2) {

        return -1;
    }
    @Override
    public int getLeftComponent(int pointType) {

        return -1;
    }
    @Override
    public int getRightComponent(int pointType) {

        return -1;
    }
    @Override
    public int getAbsoluteTerm(int lineType) {

        return -1;
    }
    /**
     * Symbolic y-intercept point with b left unset.
     */
    public FormatState getYInterceptPoint() {

        MathNode b = null;

        return buildYInterceptPoint(b);
    }
    /**
     * Renders P = (0, b): the x coordinate is the literal 0, and b fills the CoefficientB slot
     * when given.
     */
    public FormatState buildYInterceptPoint(MathNode b) {
        
        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addToken("P");
        formatter.addToken(" = ");
        formatter.addToken("(");
        formatter.addToken("0");
        // The comma token carries two spaces and is followed by b's slot in NotDisplay mode.
        formatter.addTokenWith(",  ", GeometryQuantity.CoefficientB.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");

        Map<Integer, MathNode> tokenExpressions = null;

        if(b != null) {

            tokenExpressions = new HashMap<>();

            tokenExpressions.put(GeometryQuantity.CoefficientB.ordinal(), b);
        }

        return formatter.build((HashMap) tokenExpressions);
    }
    /**
     * Symbolic midpoint formula with every coordinate unset.
     */
    public FormatState getMidpointFormula() {

        MathNode ax = null;
        MathNode ay = null;
        MathNode bx = null;
        MathNode by = null;

        return buildMidpointFormula(ax, ay, bx, by);
    }
    /**
     * Lays out S = ((xA + xB)/2 , (yA + yB)/2). For example, A(1, 2) and B(5, 8) give S = (3, 5).
     * Each argument binds the slot of its own component.
     */
    public FormatState buildMidpointFormula(MathNode ax, MathNode ay, MathNode bx, MathNode by) {
        
        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addFromToken(termAt(GeometryQuantity.Midpoint.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken("(");
        formatter.addToken(ExprTags.fractionStart);
        // The counter-start tag is the literal placed in front of xA's slot, so the numerator
        // opens and its first operand follows at once.
        formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity.PointAX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", GeometryQuantity.PointBX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(" , ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity.PointAY.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", GeometryQuantity.PointBY.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addToken(ExprTags.denominatorStart);
        formatter.addToken("2");
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addToken(")");

        Map<Integer, MathNode> tokenExpressions = null;

        if(ax != null || ay != null || bx != null || by != null) {

            tokenExpressions = new HashMap<>();

            if(ax != null) tokenExpressions.put(GeometryQuantity.PointAX.ordinal(), ax);
            if(ay != null) tokenExpressions.put(GeometryQuantity.PointAY.ordinal(), ay);
            if(bx != null) tokenExpressions.put(GeometryQuantity.PointBX.ordinal(), bx);
            if(by != null) tokenExpressions.put(GeometryQuantity.PointBY.ordinal(), by);
        }

        return formatter.build((HashMap) tokenExpressions);
    }
    /**
     * Produces text of the shape f(x) [arrow] for x in [solutions], where the arrow stands for the
     * kind of monotonicity. As in buildSignText, solutions must not be null.
     */
    public FormatState buildMonotonicityText(Monotonicity monotonicity, SolutionSet solutions) {
        
        ExpressionFormatter formatter = new ExpressionFormatter(model);
        
        formatter.addToken(functionName);
        formatter.addTokenWith("(", GeometryQuantity.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        // Increasing gives the up-right arrow and Decreasing the down-right arrow; any other
        // value, including null, gives the right arrow.
        formatter.addToken((monotonicity == Monotonicity.Increasing) ? "\u2197" : ((monotonicity == Monotonicity.Decreasing) ? "\u2198" : "\u2192" ));
        formatter.addToken(Messages.translate(" dla "+" "));
        formatter.addToken(getVariableName());
        formatter.addToken(SolutionSet.elementSymbol);

        formatter.addTokens(solutions.toTokens());

        return formatter.build(null);
    }
    /**
     * Same layout as buildDegenerateEqualText, but b is compared with the not-equal symbol that
     * relationSymbol returns.
     */
    public FormatState buildDegenerateNotEqualText() {

        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addToken(Messages.translate("Dla "));
        formatter.addFromToken(termAt(GeometryQuantity.CoefficientA.ordinal()));
        formatter.addToken("=");
        formatter.addToken("0"+" ");
        formatter.addToken(SolutionSet.intersectSymbol);
        formatter.addFromToken(termAt(GeometryQuantity.CoefficientB.ordinal()));
        formatter.addToken(relationSymbol(Relation.NotEqual));
        formatter.addToken("0");

        return formatter.build(null);
    }

    /**
     * Always -1, whatever componentType is passed.
     */
    @Override
    public int getComplement(int componentType) {

        return -1;
    }
    /**
     * Renders f(x) = a*x + b. Only a goes through a slot; b is spliced in as its own string
     * tokens, so its formatting does not depend on a slot mode.
     */
    public FormatState buildLinearFormulaText(MathNode a, MathNode b) {
        
        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addToken(functionName);
        formatter.addTokenWith("(", GeometryQuantity.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        formatter.addTokenWith(" = ", GeometryQuantity.CoefficientA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", GeometryQuantity.PointX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(" + ");

        // A missing b is shown as a literal question mark instead of a symbol.
        if(b == null) {

            formatter.addToken("?");
        }
        else formatter.addTokens(b.toStrings());

        // Unlike the symbolic builders, this passes build a map every time, and the map is empty
        // when a is null.
        Map<Integer, MathNode> tokenExpressions = new HashMap<>();

        if(a != null) tokenExpressions.put(GeometryQuantity.CoefficientA.ordinal(), a);

        return formatter.build((HashMap) tokenExpressions);
    }
    /**
     * Renders yA = a*xA + b, the linear formula evaluated at point A. As in
     * buildLinearFormulaText, b is inlined, or shown as ? when null.
     */
    public FormatState buildLinearYFormulaText(MathNode a, MathNode b) {

        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addTokenWith("", GeometryQuantity.PointAY.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addTokenWith(" = ", GeometryQuantity.CoefficientA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", GeometryQuantity.PointAX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(" + ");

        if(b == null) {


            formatter.addToken("?");
        }
        else formatter.addTokens(b.toStrings());

        Map<Integer, MathNode> tokenExpressions = new HashMap<>();

        if(a != null) tokenExpressions.put(GeometryQuantity.CoefficientA.ordinal(), a);

        return formatter.build((HashMap) tokenExpressions);
    }
    /**
     * Renders f(x) = -(1/a)*x + b, where the fraction's denominator is a's slot and b is inlined,
     * or shown as ? when null.
     */
    public FormatState buildRootFormulaText(MathNode a, MathNode b) {

        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addToken(functionName);
        formatter.addTokenWith("(", GeometryQuantity.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");

        formatter.addToken(" = ");
        formatter.addToken(" - ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("1");
        formatter.addToken(ExprTags.counterEnd);
        // The denominator-start tag is the literal in front of a's slot, so a sits inside the
        // denominator in NotDisplay mode.
        formatter.addTokenWith(ExprTags.denominatorStart, GeometryQuantity.CoefficientA.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addTokenWith("*", GeometryQuantity.PointX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(" + ");

        if(b == null) {

            formatter.addToken("?");
        }
        else formatter.addTokens(b.toStrings());

        Map<Integer, MathNode> tokenExpressions = new HashMap<>();

        if(a != null) tokenExpressions.put(GeometryQuantity.CoefficientA.ordinal(), a);

        return formatter.build((HashMap) tokenExpressions);
    }
    /**
     * Like buildRootFormulaText, but written for a point: second component = -(1/a)*first
     * component + b. The components come from the point type given.
     */
    public FormatState buildCoordinateFormula(int pointComponentType, MathNode a, MathNode b) {

        // For PointA these are PointAX and PointAY. For a non-point type both are -1, and that
        // value is passed on as the slot id.
        int componentType1 = getFirstComponent(pointComponentType);
        int componentType2 = getSecondComponent(pointComponentType);

        ExpressionFormatter formatter = new ExpressionFormatter(model);

        // The empty literal makes the formula begin with the second component's slot.
        formatter.addTokenWith("", componentType2, FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(" = ");
        formatter.addToken(" - ");
        formatter.addToken(ExprTags.fractionStart);
        formatter.addToken(ExprTags.counterStart);
        formatter.addToken("1");
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart, GeometryQuantity.CoefficientA.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);
        formatter.addTokenWith("*", componentType1, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(" + ");

        if(b == null) {

            formatter.addToken("?");
        }
        else formatter.addTokens(b.toStrings());

        Map<Integer, MathNode> tokenExpressions = new HashMap<>();

        if(a != null) tokenExpressions.put(GeometryQuantity.CoefficientA.ordinal(), a);

        return formatter.build((HashMap) tokenExpressions);
    }
    /**
     * Symbolic root formula with both coefficients unset.
     */
    public FormatState getRootFormula() {

        MathNode a = null;
        MathNode b = null;

        return buildRootFormula(a, b);
    }
    /**
     * Renders the root as x0 = -b/a. For example, a=2 and b=-6 give x0 = -(-6)/2 = 3. Both
     * coefficient slots are in NotDisplay mode.
     */
    public FormatState buildRootFormula(MathNode a, MathNode b) {
        
        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addFromToken(termAt(GeometryQuantity.Root0.ordinal()));

        formatter.addToken(" = ");
        formatter.addToken(" - ");
        formatter.addToken(ExprTags.fractionStart);
        // b's slot sits right after the counter-start tag, so it becomes the whole numerator.
        formatter.addTokenWith(ExprTags.counterStart, GeometryQuantity.CoefficientB.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.counterEnd);
        formatter.addTokenWith(ExprTags.denominatorStart, GeometryQuantity.CoefficientA.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);

        Map<Integer, MathNode> tokenExpressions = null;

        if(a != null || b != null) {

            tokenExpressions = new HashMap<>();

            if(a != null) tokenExpressions.put(GeometryQuantity.CoefficientA.ordinal(), a);
            if(b != null) tokenExpressions.put(GeometryQuantity.CoefficientB.ordinal(), b);
        }

        return formatter.build((HashMap) tokenExpressions);
    }
    /**
     * Symbolic slope form f(x) = a*x + b; it passes null for x as well.
     */
    public FormatState getLinearFormula() {

        MathNode a = null;
        MathNode b = null;

        return buildLinearFormula(a, b, null);
    }
    /**
     * Unlike buildLinearFormulaText, b here is a slot too, and a given x is bound to every PointX
     * slot, including the one inside f(...).
     */
    public FormatState buildLinearFormula(MathNode a, MathNode b, MathNode x) {

        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addToken(functionName);
        formatter.addTokenWith("(", GeometryQuantity.PointX.ordinal(), FormatSpan.FormatMode.NotDisplay);
        formatter.addToken(")");
        formatter.addTokenWith(" = ", GeometryQuantity.CoefficientA.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", GeometryQuantity.PointX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", GeometryQuantity.CoefficientB.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);

        Map<Integer, MathNode> tokenExpressions = null;

        // Any one non-null argument is enough to create the map, and only the non-null ones are
        // entered.
        if(a != null || b != null || x != null) {

            tokenExpressions = new HashMap<>();

            if(a != null) tokenExpressions.put(GeometryQuantity.CoefficientA.ordinal(), a);
            if(b != null) tokenExpressions.put(GeometryQuantity.CoefficientB.ordinal(), b);
            if(x != null) tokenExpressions.put(GeometryQuantity.PointX.ordinal(), x);
        }

        return formatter.build((HashMap) tokenExpressions);
    }
    /**
     * Symbolic two-point form with every coordinate unset.
     */
    public FormatState getPointSlopeFormula() {

        MathNode x0 = null;
        MathNode y0 = null;
        MathNode x = null;
        MathNode y = null;

        return buildPointSlopeFormula(x0, y0, x, y);
    }
    /**
     * Renders (xB - xA)(y - yA) = (yB - yA)(x - xA). x0 and y0 bind point A, while x and y bind
     * point B, not the variables.
     */
    public FormatState buildPointSlopeFormula(MathNode x0, MathNode y0, MathNode x, MathNode y) {
        
        ExpressionFormatter formatter = new ExpressionFormatter(model);

        formatter.addTokenWith("(", GeometryQuantity.PointBX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" - ", GeometryQuantity.PointAX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");
        formatter.addToken("(");
        // The left-hand variable is the literal y, while the right-hand one is variableName, so
        // only the x side follows the translated name.
        formatter.addToken("y");
        formatter.addTokenWith(" - ", GeometryQuantity.PointAY.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");
        formatter.addToken(" = ");
        formatter.addTokenWith("(", GeometryQuantity.PointBY.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" - ", GeometryQuantity.PointAY.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");
        formatter.addToken("(");
        formatter.addToken(variableName);
        formatter.addTokenWith(" - ", GeometryQuantity.PointAX.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        formatter.addToken(")");

        Map<Integer, MathNode> tokenExpressions = null;

        if(x0 != null || y0 != null || x != null || y != null) {

            tokenExpressions = new HashMap<>();

            // For example, x0=1, y0=2, x=3, y=6 fills the slots to give (3 - 1)(y - 2) = (6 - 2)(x
            // - 1).
            if(x0 != null) tokenExpressions.put(GeometryQuantity.PointAX.ordinal(), x0);
            if(y0 != null) tokenExpressions.put(GeometryQuantity.PointAY.ordinal(), y0);
            if(x != null) tokenExpressions.put(GeometryQuantity.PointBX.ordinal(), x);
            if(y != null) tokenExpressions.put(GeometryQuantity.PointBY.ordinal(), y);
        }

        return formatter.build((HashMap) tokenExpressions);
    }

    /**
     * Needs initFunction to have run first; otherwise function is null.
     */
    public String[] getFunctionArguments() {

        return function.getResolvedTokens();
    }
    public String getVariableName() {

        return variableName;
    }
    /**
     * Builds the head as name, (, then each resolved argument token, then ). For example, a single
     * argument token x gives the four tokens of f ( x ). It reassigns the cached signature each
     * time it is called.
     */
    public void buildSignature() {

        String[] argument = function.getResolvedTokens();

        ArrayList<String> signature = new ArrayList<>();

        signature.add(functionName);
        signature.add("(");

        // Copies every resolved token in order, so an argument made of several tokens appears in
        // the head unchanged.
        for(int i = 0; i <= argument.length - 1; ++i) signature.add(argument[i]);

        signature.add(")");
        
        // The array is sized to the list first, so toArray fills this instance rather than
        // allocating a new one.
        this.signature = new String[signature.size()];

        signature.toArray(this.signature);
    }
    /**
     * Creates the function's argument slot from variableName, colours it red, and must run before
     * buildSignature.
     */
    public void initFunction() {

        function = new ArgumentSlot();
        function.setTokens(new String[] {variableName});
        function.setTransparency(ColorPalette.getRed());

        // Overwrites the Root0 entry in the shared model, so the root symbol uses the same first
        // argument token as the function and any earlier Root0 tokens are replaced.
        model.putTokensWithTransparency(GeometryQuantity.Root0.ordinal(),
                new String[]{function.getTokens()[0], ExprTags.subStart, "0", ExprTags.subEnd}, ColorPalette.getRed());
    }
}
