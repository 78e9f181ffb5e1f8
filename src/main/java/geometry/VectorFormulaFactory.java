/*
 * Builds the display formulas for an exercise on two vectors u and v in two or three dimensions:
 * coordinates, lengths, sum, difference, scalar and cross products, and the angle between them.
 * The static methods supply per-quantity labels and symbol templates, keyed by VectorQuantity
 * ordinals. Each instance method creates a math.ExpressionFormatter over the shared model, lays
 * out literal tokens interleaved with slots keyed by those same ordinals, and then calls build
 * with a map of the MathNode values to substitute. The threeD flag is fixed at construction and
 * decides whether z slots, labels and values appear at all.
 */
package geometry;

import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.ExpressionFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import i18n.Messages;
import math.CompositeExpression;
import math.ExprTags;
import math.FormatSpan.FormatMode;
import math.MathNode;
import math.TrigFunction;
import math.TrigFunction.TrigKind;

/**
 * Gets model, cache and termAt from its app.formula ExpressionFormatter parent. The formula
 * methods use termAt for each formula's left-hand symbol, but they assemble the rest with the
 * separately named math.ExpressionFormatter.
 */
public class VectorFormulaFactory extends ExpressionFormatter {

    /**
     * When true, every layout adds the z slots and accepts z values. When false, any z argument is
     * dropped even if it is non-null, so one instance serves only one dimensionality.
     */
    private boolean threeD;


    /**
     * Stores the argument table and cache in the inherited fields that the formula methods read
     * through model and termAt. The dimension flag cannot be changed later.
     */
    public VectorFormulaFactory(ArgumentTable model,  LinkedHashMap cache, boolean threeD) {
        this.model = model;
        this.cache = cache;
        this.threeD = threeD;
    }

    /**
     * Returns translated labels keyed by Integer ordinals, in the insertion order that
     * LinkedHashMap keeps. A 2D call gives 11 entries, and a 3D call adds the two z-coordinate
     * entries for 13.
     */
    public static LinkedHashMap describeComponents( boolean threeD) {
        LinkedHashMap result = new LinkedHashMap();

        // Coordinate labels join a translated phrase, a space and the translated vector letter.
        // The same phrase is therefore shared by u and v, which differ only in the final letter.
        result.put(VectorQuantity.UxCoordinate.ordinal(),  Messages.translate("Współrzędna x wektora")+" "+Messages.translate("u"));
        result.put(VectorQuantity.UyCoordinate.ordinal(),  Messages.translate("Współrzędna y wektora")+" "+Messages.translate("u"));

        // The z entry is put between Uy and ULength so that, in 3D, u's coordinates stay adjacent
        // in iteration order. The v block below follows the same rule.
        if (threeD)
            result.put(VectorQuantity.UzCoordinate.ordinal(), Messages.translate("Współrzędna z wektora")+" "+Messages.translate("u"));
        result.put(VectorQuantity.ULength.ordinal(),  Messages.translate("Długość wektora")+" "+Messages.translate("u"));

        result.put(VectorQuantity.VxCoordinate.ordinal(),  Messages.translate("Współrzędna x wektora")+" "+Messages.translate("v"));
        result.put(VectorQuantity.VyCoordinate.ordinal(),  Messages.translate("Współrzędna y wektora")+" "+Messages.translate("v"));

        if (threeD)
            result.put(VectorQuantity.VzCoordinate.ordinal(),  Messages.translate("Współrzędna z wektora")+" "+Messages.translate("v"));
        result.put(VectorQuantity.VLength.ordinal(),  Messages.translate("Długość wektora")+" "+Messages.translate("v"));

        // Sum, difference, angle and the two products each have a single label with no vector
        // letter appended, because each of them concerns both vectors.
        result.put(VectorQuantity.UVSum.ordinal(),  Messages.translate("Suma wektorów"));
        result.put(VectorQuantity.UVDifference.ordinal(),  Messages.translate("Różnica wektorów"));

        result.put(VectorQuantity.AngleBetweenUAndV.ordinal(),  Messages.translate("Kąt między wektorami"));

        result.put(VectorQuantity.UVScalarProduct.ordinal(),  Messages.translate("Iloczyn skalarny"));

        result.put(VectorQuantity.UVCrossProduct.ordinal(),  Messages.translate("Iloczyn wektorowy"));

        return result;
    }



    /**
     * Builds the symbol tokens for every quantity, with the same keys and the same z rule as
     * describeComponents. Coordinates render as a letter with a subscript between subStart and
     * subEnd, and lengths are enclosed in "|" bars. Each entry carries a ColorPalette style: u
     * components, v components, lengths, sum and difference, the angle, and the two products each
     * share one style per group.
     */
    public static ArgumentTable createTemplates(VectorExercise.VectorMode context, boolean threeD) {

        ArgumentTable templates = new ArgumentTable();

        // The array {u, subStart, x, subEnd} shows u with subscript x. Ux, Uy and Uz share
        // uComponentStyle, so all of u's coordinates are drawn alike.
        templates.putTokensWithTransparency(VectorQuantity.UxCoordinate.ordinal(), new String[] {Messages.translate("u"), ExprTags.subStart, "x", ExprTags.subEnd},
                                                                                            ColorPalette.uComponentStyle());
        templates.putTokensWithTransparency(VectorQuantity.UyCoordinate.ordinal(), new String[] {Messages.translate("u"), ExprTags.subStart, "y", ExprTags.subEnd},
                                                                                             ColorPalette.uComponentStyle());
        if (threeD)
            templates.putTokensWithTransparency(VectorQuantity.UzCoordinate.ordinal(), new String[] {Messages.translate("u"), ExprTags.subStart, "z", ExprTags.subEnd},
                                                                                             ColorPalette.uComponentStyle());
        templates.putTokensWithTransparency(VectorQuantity.ULength.ordinal(), new String[] {"|", Messages.translate("u"), "|"},
                                                                                         ColorPalette.lengthStyle());

        templates.putTokensWithTransparency(VectorQuantity.VxCoordinate.ordinal(), new String[] {Messages.translate("v"), ExprTags.subStart, "x", ExprTags.subEnd},
                                                                                                ColorPalette.vComponentStyle());
        templates.putTokensWithTransparency(VectorQuantity.VyCoordinate.ordinal(), new String[] {Messages.translate("v"), ExprTags.subStart, "y", ExprTags.subEnd},
                                                                                                ColorPalette.vComponentStyle());
        if (threeD)
            templates.putTokensWithTransparency(VectorQuantity.VzCoordinate.ordinal(), new String[] {Messages.translate("v"), ExprTags.subStart, "z", ExprTags.subEnd},
                                                                                                    ColorPalette.vComponentStyle());
        templates.putTokensWithTransparency(VectorQuantity.VLength.ordinal(), new String[] {"|", Messages.translate("v"), "|"},
                                                                                         ColorPalette.lengthStyle());

        templates.putTokensWithTransparency(VectorQuantity.UVSum.ordinal(), new String[] {Messages.translate("u"), "+", Messages.translate("v")},
                                                                                        ColorPalette.vectorSumStyle());
        templates.putTokensWithTransparency(VectorQuantity.UVDifference.ordinal(), new String[] {Messages.translate("u"), "-", Messages.translate("v")},
                                                                                        ColorPalette.vectorSumStyle());
        // The angle symbol is the translated Greek alpha. The formula methods place it after the
        // sin or cos name with termAt.
        templates.putTokensWithTransparency(VectorQuantity.AngleBetweenUAndV.ordinal(), new String[] {Messages.translate("\u03B1")},
                                                                                        ColorPalette.angleStyle());
        templates.putTokensWithTransparency(VectorQuantity.UVScalarProduct.ordinal(), new String[] {Messages.translate("u"), ExprTags.dotSymbol, Messages.translate("v")},
                                                                                        ColorPalette.productStyle());
        // The cross product template wraps u, cross symbol, v in "|" bars. The key therefore
        // denotes the magnitude of the cross product, matching how the sine and length formulas
        // below use it.
        templates.putTokensWithTransparency(VectorQuantity.UVCrossProduct.ordinal(), new String[] {"|", Messages.translate("u"), ExprTags.crossSymbol, Messages.translate("v"), "|"},
                                                                                        ColorPalette.productStyle());
        return templates;
    }



    /*
       Shows the formula to calculate cosine of the angle
       between u and v, with the given coordinates.
     */
    public FormatState angleFormula() {
        // All six values are null, so the values table stays null and build receives no
        // substitutions.
        return angleFormula(null, null, null, null, null, null);
    }

    /**
     * The 2D overload passes null for both z coordinates. In a 3D instance, the z slots are then
     * laid out with no value supplied.
     */
    public FormatState angleFormula(MathNode uX, MathNode uY, MathNode vX, MathNode vY) {
        return angleFormula(uX, uY, null, vX, vY, null);
    }

    /**
     * Lays out cos α = (uₓvₓ + u_yv_y [+ u_zv_z]) / (√(uₓ²+u_y²[+u_z²]) · √(vₓ²+v_y²[+v_z²])).
     * Each coordinate key appears twice, once in the numerator and once under a root, and the
     * values map fills both places from the same entry.
     */
    public FormatState angleFormula(MathNode uX, MathNode uY, MathNode uZ, MathNode vX, MathNode vY, MathNode vZ) {

        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        formatter.addToken(ExprTags.cosName);
        // termAt supplies the alpha token from the model, so the left side reads cos followed by
        // the angle symbol.
        formatter.addFromToken(termAt(VectorQuantity.AngleBetweenUAndV.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
            // The numerator opens with counterStart attached to the Ux slot. Products use "*" and
            // terms use " + ", each paired with the next coordinate key.
            formatter.addTokenWith(ExprTags.counterStart, VectorQuantity.UxCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addTokenWith("*", VectorQuantity.VxCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addTokenWith(" + ", VectorQuantity.UyCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addTokenWith("*", VectorQuantity.VyCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
                // The z product is added only in 3D. It must stay before counterEnd so that it
                // lands inside the numerator.
                if (threeD) {
                    formatter.addTokenWith(" + ", VectorQuantity.UzCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
                    formatter.addTokenWith("*", VectorQuantity.VzCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
                }
            formatter.addToken(ExprTags.counterEnd);
            formatter.addToken(ExprTags.denominatorStart);
                // Coordinates under a root use IfNotNaturalOrPI rather than IfNotSimpleOrRoot,
                // which gives them a different display mode from the numerator. Each coordinate is
                // followed by a powStart 2 powEnd exponent.
                formatter.addTokenWith(ExprTags.sqrtStart, VectorQuantity.UxCoordinate.ordinal(), FormatMode.IfNotNaturalOrPI);
                    formatter.addToken(ExprTags.powStart);
                        formatter.addToken("2");
                    formatter.addToken(ExprTags.powEnd);
                formatter.addTokenWith(" + ", VectorQuantity.UyCoordinate.ordinal(), FormatMode.IfNotNaturalOrPI);
                    formatter.addToken(ExprTags.powStart);
                        formatter.addToken("2");
                    formatter.addToken(ExprTags.powEnd);
                    if (threeD) {
                        formatter.addTokenWith(" + ", VectorQuantity.UzCoordinate.ordinal(), FormatMode.IfNotNaturalOrPI);
                        formatter.addToken(ExprTags.powStart);
                            formatter.addToken("2");
                        formatter.addToken(ExprTags.powEnd);
                    }
                formatter.addToken(ExprTags.sqrtEnd);
                // The "*" between the two sqrtEnd/sqrtStart groups multiplies the lengths of u and
                // v in the denominator.
                formatter.addToken("*");
                formatter.addTokenWith(ExprTags.sqrtStart, VectorQuantity.VxCoordinate.ordinal(), FormatMode.IfNotNaturalOrPI);
                    formatter.addToken(ExprTags.powStart);
                        formatter.addToken("2");
                    formatter.addToken(ExprTags.powEnd);
                formatter.addTokenWith(" + ", VectorQuantity.VyCoordinate.ordinal(), FormatMode.IfNotNaturalOrPI);
                    formatter.addToken(ExprTags.powStart);
                        formatter.addToken("2");
                    formatter.addToken(ExprTags.powEnd);
                    if (threeD) {
                        formatter.addTokenWith(" + ", VectorQuantity.VzCoordinate.ordinal(), FormatMode.IfNotNaturalOrPI);
                        formatter.addToken(ExprTags.powStart);
                            formatter.addToken("2");
                        formatter.addToken(ExprTags.powEnd);
                    }
                formatter.addToken(ExprTags.sqrtEnd);
            formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);

        HashMap valuesTable = null;
        // This condition mirrors the puts below, so z values count only in 3D. For example, a 2D
        // call with only uZ given leaves valuesTable null instead of creating an empty map.
        if (uX != null || uY != null || (threeD && uZ != null) || vX != null || vY != null || (threeD && vZ != null)) {
            valuesTable = new HashMap();

            // Only non-null arguments get keys. A call angleFormula(3, 4, 4, 3) therefore maps
            // Ux→3, Uy→4, Vx→4 and Vy→3 and leaves the z keys absent.
            if (uX != null) valuesTable.put(VectorQuantity.UxCoordinate.ordinal(), uX);
            if (uY != null) valuesTable.put(VectorQuantity.UyCoordinate.ordinal(), uY);
            if (threeD && uZ != null) valuesTable.put(VectorQuantity.UzCoordinate.ordinal(), uZ);

            if (vX != null) valuesTable.put(VectorQuantity.VxCoordinate.ordinal(), vX);
            if (vY != null) valuesTable.put(VectorQuantity.VyCoordinate.ordinal(), vY);
            if (threeD && vZ != null) valuesTable.put(VectorQuantity.VzCoordinate.ordinal(), vZ);
        }
        return formatter.build(valuesTable);
    }


    /*
        Shows the sine of the angle from the cross product
        and appropriate values.
     */

    public FormatState crossProductMagnitude() {
        // With no values supplied, only the symbolic sine formula is produced.
        return crossProductMagnitude(null, null, null);
    }

    /**
     * Lays out sin α = |u×v| / (|u|·|v|). The cross product slot uses NotDisplay, while the two
     * length slots in the denominator use IfNotSimpleOrRoot.
     */
    public FormatState crossProductMagnitude(MathNode crossProductLength, MathNode uLength, MathNode vLength) {

        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        formatter.addToken(ExprTags.sinName);
        formatter.addFromToken(termAt( VectorQuantity.AngleBetweenUAndV.ordinal()));
        formatter.addToken(" = ");
            formatter.addToken(ExprTags.fractionStart);
            // counterStart is paired with the UVCrossProduct key, so the numerator holds only that
            // slot before counterEnd closes it.
            formatter.addTokenWith(ExprTags.counterStart, VectorQuantity.UVCrossProduct.ordinal(), FormatMode.NotDisplay);
            formatter.addToken(ExprTags.counterEnd);
            formatter.addTokenWith(ExprTags.denominatorStart, VectorQuantity.ULength.ordinal(), FormatMode.IfNotSimpleOrRoot);
                formatter.addTokenWith("*", VectorQuantity.VLength.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addToken(ExprTags.denominatorEnd);
            formatter.addToken(ExprTags.fractionEnd);

        HashMap valuesTable = null;
        // Any one of the three values is enough to create the table. Missing values get no key, so
        // their slots receive no value from this call.
        if (uLength != null || vLength != null || crossProductLength != null) {

            valuesTable = new HashMap();
            if (uLength != null) valuesTable.put(VectorQuantity.ULength.ordinal(), uLength);
            if (vLength != null) valuesTable.put(VectorQuantity.VLength.ordinal(), vLength);
            if (crossProductLength != null) valuesTable.put(VectorQuantity.UVCrossProduct.ordinal(), crossProductLength);
        }
        return formatter.build(valuesTable);
    }


    /*
       Shows the cosine of the angle from the scalar product
       and appropriate values.
     */

    public FormatState scalarProductMagnitude() {
        // With no values supplied, only the symbolic cosine formula is produced.
        return scalarProductMagnitude(null, null, null);
    }

    /**
     * Has the same layout as crossProductMagnitude, but with cos and the UVScalarProduct key in
     * the numerator: cos α = (u·v) / (|u|·|v|).
     */
    public FormatState scalarProductMagnitude(MathNode scalarProductLength, MathNode uLength, MathNode vLength) {

        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        formatter.addToken(ExprTags.cosName);
        formatter.addFromToken(termAt( VectorQuantity.AngleBetweenUAndV.ordinal()));
        formatter.addToken(" = ");
            formatter.addToken(ExprTags.fractionStart);
            formatter.addTokenWith(ExprTags.counterStart, VectorQuantity.UVScalarProduct.ordinal(), FormatMode.NotDisplay);
            formatter.addToken(ExprTags.counterEnd);
            formatter.addTokenWith(ExprTags.denominatorStart, VectorQuantity.ULength.ordinal(), FormatMode.IfNotSimpleOrRoot);
                formatter.addTokenWith("*", VectorQuantity.VLength.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addToken(ExprTags.denominatorEnd);
            formatter.addToken(ExprTags.fractionEnd);

        HashMap valuesTable = null;

        // The null checks are ordered differently from crossProductMagnitude, but the rule is the
        // same: the table exists only if at least one of the three values is present.
        if (vLength != null || uLength != null || scalarProductLength != null) {
            valuesTable = new HashMap();

            if (uLength != null) valuesTable.put(VectorQuantity.ULength.ordinal(), uLength);
            if (vLength != null) valuesTable.put(VectorQuantity.VLength.ordinal(), vLength);
            if (scalarProductLength != null) valuesTable.put(VectorQuantity.UVScalarProduct.ordinal(), scalarProductLength);
        }

        return formatter.build(valuesTable);
    }


    /*
        Must show formula and appropriate values.
        Uses the computed sine value when showSupplemental is set and it can be computed.
 */

    public FormatState crossProductWithAngle() {
        // showSupplemental is false and there is no angle, so this always takes the branch that
        // writes the sin name.
        return crossProductWithAngle(null, null, null, false);
    }


    /**
     * Lays out |u×v| = |u|·|v|·sin α in one of two shapes, chosen by showSupplemental together
     * with a non-null angle. The ULength and VLength slots are always present.
     */
    public FormatState crossProductWithAngle(MathNode uLength, MathNode vLength, MathNode angleInDegrees, boolean showSupplemental) {

        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        // The left side is the cross product template, which is the magnitude written with bars.
        formatter.addFromToken(termAt( VectorQuantity.UVCrossProduct.ordinal()));
        formatter.addTokenWith(" = ", VectorQuantity.ULength.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", VectorQuantity.VLength.ordinal(), FormatMode.IfNotSimpleOrRoot);

        MathNode angleValue = angleInDegrees;
        boolean reduced = false;
        // For example, showSupplemental true with angle 30 converts 30 degrees to radians and
        // wraps that in a Sin TrigFunction node. A plain "*" slot is then added for the angle key,
        // without the sin name, because the node itself carries the sine.
        if (showSupplemental && (angleInDegrees != null)) {

            CompositeExpression en = TrigFunction.degreesToRadians(angleInDegrees);
            MathNode ex = new TrigFunction(TrigKind.Sin, en);

            if (ex != null) {
                formatter.addTokenWith("*", VectorQuantity.AngleBetweenUAndV.ordinal(), FormatMode.IfNotSimpleOrRoot);
                angleValue = ex;

                // reduced records which tail was written, so the block below adds the "*" and
                // sin-name form only when the sine node was not used.
                reduced = true;
            }
        }

        if (!reduced) {
            formatter.addToken("*");
            // addTokenAt puts the sin name on the angle key. The value in degrees is then shown as
            // the argument of sin.
            formatter.addTokenAt(ExprTags.sinName, VectorQuantity.AngleBetweenUAndV.ordinal());
        }


        HashMap valuesTable = null;
        if (uLength != null || vLength != null || angleInDegrees != null) {

            valuesTable = new HashMap();
            if (uLength != null) valuesTable.put(VectorQuantity.ULength.ordinal(), uLength);
            if (vLength != null) valuesTable.put(VectorQuantity.VLength.ordinal(), vLength);
            // The key depends on angleInDegrees, but the stored value is angleValue. That is the
            // Sin node when reduced and the raw degrees otherwise, matching whichever tail was
            // laid out.
            if (angleInDegrees != null) valuesTable.put(VectorQuantity.AngleBetweenUAndV.ordinal(), angleValue);
        }

        return formatter.build(valuesTable);
    }


    /*
       Difference of vectors.

       Must show at least expression as a result of substitution of values.
     */

    public FormatState differenceFormula() {

        // Six nulls give the symbolic difference with no values substituted.
        return differenceFormula(null, null, null, null, null, null);
    }

    public FormatState differenceFormula(MathNode ux, MathNode uy, MathNode vx, MathNode vy) {
        return differenceFormula(ux, uy, null, vx, vy, null);
    }

    /**
     * Lays out u − v = [ uₓ − vₓ, u_y − v_y (, u_z − v_z) ]. Each opening bracket, minus sign or
     * comma is the text paired with the next coordinate key.
     */
    public FormatState differenceFormula(MathNode ux, MathNode uy, MathNode uz, MathNode vx, MathNode vy, MathNode vz) {

        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        formatter.addFromToken(termAt(VectorQuantity.UVDifference.ordinal()));
        formatter.addToken(" = ");
            formatter.addTokenWith("[ ", VectorQuantity.UxCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addTokenWith(" - ", VectorQuantity.VxCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addTokenWith(", ", VectorQuantity.UyCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addTokenWith(" - ", VectorQuantity.VyCoordinate.ordinal(),FormatMode.IfNotSimpleOrRoot);
                // The z pair must come before the closing " ]" so that it stays inside the bracket
                // list.
                if (threeD) {
                    formatter.addTokenWith(", ", VectorQuantity.UzCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
                    formatter.addTokenWith(" - ", VectorQuantity.VzCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
                }
            formatter.addToken(" ]");

        HashMap valuesTable = null;
        // The condition matches the puts, with z counted only in 3D, so 2D callers passing z
        // values get neither keys nor a table from them.
        if (ux != null || uy != null || (threeD && uz != null) || vx != null || vy != null || (threeD &&  vz != null)) {

            valuesTable = new HashMap();
            if (ux != null) valuesTable.put(VectorQuantity.UxCoordinate.ordinal(), ux);
            if (uy != null) valuesTable.put(VectorQuantity.UyCoordinate.ordinal(), uy);
            if (threeD &&  uz != null) valuesTable.put(VectorQuantity.UzCoordinate.ordinal(), uz);

            if (vx != null) valuesTable.put(VectorQuantity.VxCoordinate.ordinal(), vx);
            if (vy != null) valuesTable.put(VectorQuantity.VyCoordinate.ordinal(), vy);
            if (threeD &&  vz != null) valuesTable.put(VectorQuantity.VzCoordinate.ordinal(), vz);
        }

        return formatter.build(valuesTable);
    }


    /*
       Length of the vector given by lengthToken.

       Must show at least expression as a result of substitution of values.

       Returns token with a formula on the left.
    */

    public FormatState lengthFormula(int lengthToken) {
        // No coordinates are supplied, so only the symbolic length formula for the given length
        // key is produced.
        return lengthFormula(lengthToken, null, null);
    }

    public FormatState lengthFormula(int lengthToken, MathNode xx, MathNode yy) {
        // Passes a null z, which leaves the z slot empty in a 3D instance.
        return lengthFormula(lengthToken, xx, yy, null);
    }

    /**
     * Lays out |w| = √(wₓ² + w_y² [+ w_z²]) for whichever vector lengthToken selects, keying the
     * slots by that vector's coordinate ordinals.
     */
    public FormatState lengthFormula(int lengthToken, MathNode xx, MathNode yy, MathNode zz) {

        // Only ULength selects u's coordinates, and any other value, not just VLength, selects
        // v's. For example, lengthFormula(ULength) uses Ux, Uy and Uz, while
        // lengthFormula(VLength) uses Vx, Vy and Vz.
        int xType = (lengthToken == VectorQuantity.ULength.ordinal()) ? VectorQuantity.UxCoordinate.ordinal() : VectorQuantity.VxCoordinate.ordinal();
        int yType = (lengthToken == VectorQuantity.ULength.ordinal()) ? VectorQuantity.UyCoordinate.ordinal() : VectorQuantity.VyCoordinate.ordinal();
        int zType = (lengthToken == VectorQuantity.ULength.ordinal()) ? VectorQuantity.UzCoordinate.ordinal() : VectorQuantity.VzCoordinate.ordinal();

        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        // termAt(lengthToken) gives the barred symbol from the templates as the left side.
        formatter.addFromToken(termAt(lengthToken));
        formatter.addToken(" = ");
            formatter.addTokenWith(ExprTags.sqrtStart, xType, FormatMode.IfNotNaturalOrPI);
                formatter.addToken(ExprTags.powStart);
                    formatter.addToken("2");
                formatter.addToken(ExprTags.powEnd);
            formatter.addTokenWith(" + ", yType, FormatMode.IfNotNaturalOrPI);
                formatter.addToken(ExprTags.powStart);
                    formatter.addToken("2");
                formatter.addToken(ExprTags.powEnd);
                if (threeD) {
                    formatter.addTokenWith(" + ", zType, FormatMode.IfNotNaturalOrPI);
                    formatter.addToken(ExprTags.powStart);
                        formatter.addToken("2");
                    formatter.addToken(ExprTags.powEnd);
                }
            formatter.addToken(ExprTags.sqrtEnd);

        HashMap valuesTable = null;

        // The values go under the chosen vector's coordinate keys, so xx, yy and zz always fill
        // the slots laid out above.
        if (xx != null || yy != null || (threeD && zz != null)) {
            valuesTable = new HashMap();
            if (xx != null)  valuesTable.put(xType, xx);
            if (yy != null)  valuesTable.put(yType, yy);
            if (threeD && zz != null)  valuesTable.put(zType, zz);
        }
        return formatter.build(valuesTable);
    }




    /*
       Must show formula and appropriate values.
     */

    public FormatState crossProductFormula(int magnitudeToken) {
        // With no values and showSupplemental false, the symbolic form ending in the sin name is
        // produced.
        return crossProductFormula(magnitudeToken, null, null, null, false);
    }

    /**
     * Solves the cross product formula for one length: |u| = |u×v| / (|v|·sin α), or the same with
     * u and v swapped. magnitudeToken names the length on the left, and the denominator uses the
     * other vector's length.
     */
    public FormatState crossProductFormula(int magnitudeToken, MathNode magnitude, MathNode length, MathNode angleInDegrees, boolean showSupplemental) {

        // Only ULength maps to VLength, and any other token maps to ULength. Passing VLength thus
        // gives |v| = |u×v| / (|u|·sin α).
        int lengthToken = (magnitudeToken == VectorQuantity.ULength.ordinal()) ? VectorQuantity.VLength.ordinal() : VectorQuantity.ULength.ordinal();

        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        formatter.addFromToken(termAt(magnitudeToken));
        formatter.addToken(" = ");
            formatter.addToken(ExprTags.fractionStart);
            // The numerator holds only the cross product slot, in NotDisplay mode.
            formatter.addTokenWith(ExprTags.counterStart, VectorQuantity.UVCrossProduct.ordinal(), FormatMode.NotDisplay);
            formatter.addToken(ExprTags.counterEnd);
            // The denominator is opened here but closed only after the angle branch. Both possible
            // tails must therefore be written before denominatorEnd so that they land in the
            // denominator.
            formatter.addTokenWith(ExprTags.denominatorStart, lengthToken, FormatMode.IfNotSimpleOrRoot);
        MathNode angleValue = angleInDegrees;
        boolean reduced = false;

        // Substitute the computed sine value when it can be computed.
        if (showSupplemental && (angleInDegrees != null)) {

            CompositeExpression en = TrigFunction.degreesToRadians(angleInDegrees);
            MathNode ex = new TrigFunction(TrigKind.Sin, en);

            if (ex != null) {
                formatter.addTokenWith("*", VectorQuantity.AngleBetweenUAndV.ordinal(), FormatMode.IfNotSimpleOrRoot);
                angleValue = ex;

                reduced = true;
            }
        }

        // Without a sine node, the angle is shown as the sin name applied to the angle key, which
        // is filled with the value in degrees.
        if (!reduced) {
            formatter.addToken("*");
            formatter.addTokenAt(ExprTags.sinName, VectorQuantity.AngleBetweenUAndV.ordinal());
        }

            formatter.addToken(ExprTags.denominatorEnd);
            formatter.addToken(ExprTags.fractionEnd);

            HashMap valuesTable = null;
            // The magnitude argument belongs to the UVCrossProduct slot, not to magnitudeToken.
            // The left-hand length itself never receives a value here.
            if (length != null || angleInDegrees != null || magnitude != null) {

                valuesTable = new HashMap();
                if (length != null) valuesTable.put(lengthToken, length);
                // This stores the Sin node or the raw degrees, mirroring whichever denominator
                // tail was laid out above.
                if (angleInDegrees != null) valuesTable.put(VectorQuantity.AngleBetweenUAndV.ordinal(), angleValue);
                if (magnitude != null) valuesTable.put(VectorQuantity.UVCrossProduct.ordinal(), magnitude);
            }

        return formatter.build(valuesTable);
    }


    /*
       Must show formula and appropriate values.
     */

    public FormatState scalarProductFormula(int magnitudeToken)
    {
        // With no values and showSupplemental false, the symbolic form ending in the cos name is
        // produced.
        return scalarProductFormula(magnitudeToken, null, null, null, false);
    }

    /**
     * This is the scalar product counterpart of crossProductFormula: |u| = (u·v) / (|v|·cos α), or
     * with u and v swapped. The reduced branch builds a Cos node instead of a Sin node.
     */
    public FormatState scalarProductFormula(int magnitudeToken, MathNode magnitude, MathNode length, MathNode angleInDegrees, boolean showSupplemental) {

        // Follows the same mapping as crossProductFormula: only ULength maps to VLength, and any
        // other token maps to ULength.
        int lengthToken = (magnitudeToken == VectorQuantity.ULength.ordinal()) ? VectorQuantity.VLength.ordinal() : VectorQuantity.ULength.ordinal();

        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        formatter.addFromToken(termAt(magnitudeToken));
        formatter.addToken(" = ");
        formatter.addToken(ExprTags.fractionStart);
            formatter.addTokenWith(ExprTags.counterStart, VectorQuantity.UVScalarProduct.ordinal(),  FormatMode.NotDisplay);
            formatter.addToken(ExprTags.counterEnd);
            // Opens the denominator with the other vector's length. The angle tail below must come
            // before denominatorEnd.
            formatter.addTokenWith(ExprTags.denominatorStart, lengthToken, FormatMode.IfNotSimpleOrRoot);

        MathNode angleValue = angleInDegrees;
        boolean reduced = false;

        // Substitute the computed cosine value when it can be computed.
        if (showSupplemental && (angleInDegrees != null)) {

            CompositeExpression en = TrigFunction.degreesToRadians(angleInDegrees);
            MathNode ex = new TrigFunction(TrigKind.Cos, en);

            if (ex != null) {
                formatter.addTokenWith("*", VectorQuantity.AngleBetweenUAndV.ordinal(), FormatMode.IfNotSimpleOrRoot);
                angleValue = ex;

                reduced = true;
            }
        }

        if (!reduced) {
            formatter.addToken("*");
            // The cos name on the angle key forms the unreduced tail, so the degrees value is
            // shown as cos's argument.
            formatter.addTokenAt(ExprTags.cosName, VectorQuantity.AngleBetweenUAndV.ordinal());
        }

             formatter.addToken(ExprTags.denominatorEnd);
        formatter.addToken(ExprTags.fractionEnd);

        HashMap valuesTable = null;
        // magnitude fills the UVScalarProduct slot, and the left-hand length receives no value.
        if (length != null || angleInDegrees != null || magnitude != null) {

            valuesTable = new HashMap();
            if (length != null) valuesTable.put(lengthToken, length);
            if (angleInDegrees != null) valuesTable.put(VectorQuantity.AngleBetweenUAndV.ordinal(), angleValue);
            if (magnitude != null) valuesTable.put(VectorQuantity.UVScalarProduct.ordinal(), magnitude);
        }

        return formatter.build(valuesTable);
    }


    /*
       Scalar product from the coordinates.

       Must show at least expression as a result of substitution of values.
     */

    public FormatState dotProductFormula() {

        // Six nulls give the symbolic scalar product from coordinates.
        return dotProductFormula(null, null, null, null, null, null);
    }

    public FormatState dotProductFormula(MathNode ux, MathNode uy, MathNode vx, MathNode vy) {
        return dotProductFormula(ux, uy, null, vx, vy, null);
    }


    /**
     * Lays out u·v = uₓvₓ + u_yv_y [+ u_zv_z]. The " = " text is paired with the Ux slot, so the
     * right side starts directly with the first product.
     */
    public FormatState dotProductFormula(MathNode ux, MathNode uy, MathNode uz, MathNode vx, MathNode vy, MathNode vz) {

        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        formatter.addFromToken(termAt(VectorQuantity.UVScalarProduct.ordinal()));
        formatter.addTokenWith(" = ", VectorQuantity.UxCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addTokenWith("*", VectorQuantity.VxCoordinate.ordinal(),FormatMode.IfNotSimpleOrRoot);
            formatter.addTokenWith(" + ", VectorQuantity.UyCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addTokenWith("*", VectorQuantity.VyCoordinate.ordinal(),FormatMode.IfNotSimpleOrRoot);

        // The z product is appended last and only in 3D. There is no closing token, so the z
        // product simply extends the sum.
        if (threeD) {
            formatter.addTokenWith(" + ", VectorQuantity.UzCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            formatter.addTokenWith("*", VectorQuantity.VzCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
        }

        HashMap valuesTable = null;
        // The condition matches the puts, and z values are ignored in 2D.
        if (ux != null || uy != null || (threeD && uz != null) || vx != null || vy != null || (threeD && vz != null)) {

            valuesTable = new HashMap();
            if (ux != null) valuesTable.put(VectorQuantity.UxCoordinate.ordinal(), ux);
            if (uy != null) valuesTable.put(VectorQuantity.UyCoordinate.ordinal(), uy);
            if (threeD && uz != null) valuesTable.put(VectorQuantity.UzCoordinate.ordinal(), uz);

            if (vx != null) valuesTable.put(VectorQuantity.VxCoordinate.ordinal(), vx);
            if (vy != null) valuesTable.put(VectorQuantity.VyCoordinate.ordinal(), vy);
            if (threeD && vz != null) valuesTable.put(VectorQuantity.VzCoordinate.ordinal(), vz);
        }
        return formatter.build(valuesTable);

    }


    /*
        Must show formula and appropriate values.
     */

    public FormatState dotProductWithAngle() {
        // With no values and showSupplemental false, the symbolic form with the cos name is
        // produced.
        return dotProductWithAngle(null, null, null, false);
    }

    /**
     * Lays out u·v = |u|·|v|·cos α. Like crossProductWithAngle, it chooses between a Cos node in a
     * plain slot and the cos name on the angle key.
     */
    public FormatState dotProductWithAngle(MathNode uLength, MathNode vLength, MathNode angleInDegrees, boolean showSupplemental) {


        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        formatter.addFromToken(termAt(VectorQuantity.UVScalarProduct.ordinal()));
        formatter.addTokenWith(" = ", VectorQuantity.ULength.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith("*", VectorQuantity.VLength.ordinal(), FormatMode.IfNotSimpleOrRoot);


        MathNode angleValue = angleInDegrees;
        boolean reduced = false;
        // For example, showSupplemental true with angle 60 wraps the radian conversion of 60 in a
        // Cos node, and that node replaces the degrees value as the angle key's value.
        if (showSupplemental && (angleInDegrees != null)) {

            CompositeExpression en = TrigFunction.degreesToRadians(angleInDegrees);
            MathNode ex = new TrigFunction(TrigKind.Cos, en);

            if (ex != null) {
                formatter.addTokenWith("*", VectorQuantity.AngleBetweenUAndV.ordinal(), FormatMode.IfNotSimpleOrRoot);
                angleValue = ex;

                reduced = true;
            }
        }

        // This runs only when no Cos node was laid out, so exactly one of the two tails is
        // written.
        if (!reduced) {
            formatter.addToken("*");
            formatter.addTokenAt(ExprTags.cosName, VectorQuantity.AngleBetweenUAndV.ordinal());
        }

        HashMap valuesTable = null;
        if (uLength != null || vLength != null || angleInDegrees != null) {
            valuesTable = new HashMap();
            if (uLength != null) valuesTable.put(VectorQuantity.ULength.ordinal(), uLength);
            if (vLength != null) valuesTable.put(VectorQuantity.VLength.ordinal(), vLength);
            // The stored angle value is the Cos node or the raw degrees, matching the tail that
            // was laid out.
            if (angleInDegrees != null) {
                valuesTable.put(VectorQuantity.AngleBetweenUAndV.ordinal(), angleValue);

            }
        }

        return formatter.build(valuesTable);

    }



    /*
        Sum of vectors.

        Must show at least expression as a result of substitution of values.
    */

    public FormatState sumFormula() {
        // Six nulls give the symbolic vector sum.
        return sumFormula(null, null, null, null, null, null);
    }

    public FormatState sumFormula(MathNode ux, MathNode uy, MathNode vx, MathNode vy) {
        return sumFormula(ux, uy, null, vx, vy, null);
    }

    /**
     * Lays out u + v = [ uₓ + vₓ, u_y + v_y (, u_z + v_z) ]. Each bracket, plus sign or comma is
     * the text paired with the next coordinate key.
     */
    public FormatState sumFormula(MathNode ux, MathNode uy, MathNode uz, MathNode vx, MathNode vy, MathNode vz) {

        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        formatter.addFromToken(termAt( VectorQuantity.UVSum.ordinal()));
        formatter.addToken(" = ");
        formatter.addTokenWith(" [ ", VectorQuantity.UxCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", VectorQuantity.VxCoordinate.ordinal(),FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(", ", VectorQuantity.UyCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
        formatter.addTokenWith(" + ", VectorQuantity.VyCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            // The z pair is added in 3D only, and it must stay before the closing " ] " so that it
            // falls inside the bracket list.
            if (threeD) {
                formatter.addTokenWith(", ", VectorQuantity.UzCoordinate.ordinal(),FormatMode.IfNotSimpleOrRoot);
                formatter.addTokenWith(" + ", VectorQuantity.VzCoordinate.ordinal(), FormatMode.IfNotSimpleOrRoot);
            }
        formatter.addToken(" ] ");

        HashMap valuesTable = null;
        // The condition matches the puts, with z counted only in 3D.
        if (ux != null || uy != null || (threeD && uz != null) || vx != null || vy != null || (threeD && vz != null)) {

            valuesTable = new HashMap();
            if (ux != null) valuesTable.put(VectorQuantity.UxCoordinate.ordinal(), ux);
            if (uy != null) valuesTable.put(VectorQuantity.UyCoordinate.ordinal(), uy);
            if (threeD && uz != null) valuesTable.put(VectorQuantity.UzCoordinate.ordinal(), uz);

            if (vx != null) valuesTable.put(VectorQuantity.VxCoordinate.ordinal(), vx);
            if (vy != null) valuesTable.put(VectorQuantity.VyCoordinate.ordinal(), vy);
            if (threeD && vz != null) valuesTable.put(VectorQuantity.VzCoordinate.ordinal(), vz);
        }

        return formatter.build(valuesTable);
    }


    /*
       Vector in component form; the values go under keys 1, 2 and 3.
     */

    public FormatState componentFormula(int component, MathNode xx, MathNode yy, MathNode zz) {

        // Lays out [ x, y (, z) ] with every slot in NotDisplay mode. The component argument does
        // not affect the layout or the keys.
        math.ExpressionFormatter formatter = new math.ExpressionFormatter(model);

        // Slots use the literal keys 1, 2 and 3 rather than VectorQuantity ordinals, so values go in
        // under those same keys below.
        formatter.addTokenWith("[ ", 1, FormatMode.NotDisplay);
        formatter.addTokenWith(",  ", 2, FormatMode.NotDisplay);

        // The third slot exists only in 3D, so a zz value is stored only when threeD is set.
        if (threeD)
            formatter.addTokenWith(",  ", 3, FormatMode.NotDisplay);

        formatter.addToken(" ]");

        HashMap valuesTable = null;

        // For example, componentFormula(c, 2, 5, null) in 2D maps 1→2 and 2→5, and a zz argument
        // would be ignored.
        if (xx != null || yy != null || (threeD && zz != null)) {
            valuesTable = new HashMap();
            if (xx != null) valuesTable.put(1, xx);
            if (yy != null) valuesTable.put(2, yy);
            if (threeD && zz != null) valuesTable.put(3, zz);
        }

        return formatter.build(valuesTable);
    }

}
