/*
 * Represents sin, cos, tg or ctg of an argument node, raised to the rational power held in the
 * mutable coefficient. getValue evaluates the node as a number. negate maps tabulated angles to
 * exact radical expressions. add combines the node with another node as factors of a product,
 * summing the powers of like functions. add, multiply, clear2 and a successful negate change
 * coefficient in place, and getFraction and setRange pass that same Fraction object in and out.
 * Static helpers turn an inverse-function result into an angle in degrees or radians, or into an
 * exact value.
 */
package math;

import app.formula.PlotColor;
import java.util.ArrayList;

/**
 * Trigonometric function of an expression, raised to a rational power.
 */
public class TrigFunction implements MathNode, Cloneable {

    /**
     * Tg is evaluated with Math.tan and Ctg as its reciprocal; each switch over this enum also has
     * a default branch, which yields NaN or adds nothing.
     */
    public enum TrigKind {Sin, Cos, Tg, Ctg}

    /**
     * When true, getChildren renders the node as its formatted numeric value instead of a name and
     * an argument; setEditable writes it and isRoot reads it back.
     */
    private boolean asText;
    /**
     * Colour given through accept; when non-null, getChildren wraps the tokens in colour tags.
     * clone keeps this reference, so a copy shares the colour object.
     */
    private PlotColor label;
    /**
     * Evaluation and argument comparison read only this node's numeric value; substitute never
     * reaches into it.
     */
    private MathNode argument;
    /**
     * Which function this is; clear2 swaps Tg and Ctg in place.
     */
    private TrigKind kind;

    // the power to which the function is raised
    private Fraction coefficient;

    /**
     * The power defaults to 1, so new TrigFunction(Sin, x) is plain sin x.
     */
    public TrigFunction(TrigKind trigType, MathNode param) {
        this(trigType, param, new Fraction(1));
    }

    /**
     * The given Fraction is kept, not copied, so later multiply, add or clear2 calls on this node
     * change the caller's object, and changes made by the caller show here.
     */
    public TrigFunction(TrigKind trigType, MathNode param, Fraction coeff) {
        kind = trigType;
        argument = param;
        coefficient = coeff;
    }

    /**
     * Builds expr/180·π. The quotient is reset before its value is read, and when that value is 1
     * (expr is 180) the result is a product holding π alone. Example: expr 90 gives (90/180)·π,
     * with value π/2. A zero expr skips all of this and comes back as a one-term Division node
     * around a copy of expr, with the editable flag left untouched.
     */
    public static CompositeExpression degreesToRadians(MathNode expr) {
        // A copy of expr, not expr itself, becomes the dividend, so the caller's node is not
        // placed inside the result.
        CompositeExpression transf = new CompositeExpression(expr.clone(), CompositeExpression.Operator.Division);
        if (!expr.isZero()) {
            transf.addTerm(new FractionExpression(180));
            // reset simplifies the quotient first, so the comparison with 1 below sees its final
            // value.
            transf.reset();
            // Exactly 180 degrees: the quotient would be 1, so π alone is built instead of 1·π.
            if (MathUtils.nearlyEquals(transf.getValue(), 1.0)) {
                transf = new CompositeExpression(new PiTerm(), CompositeExpression.Operator.Multiplication);
            } else {
                transf = new CompositeExpression(transf, CompositeExpression.Operator.Multiplication);
                transf.addTerm(new PiTerm());
            }
            // The result carries expr's root flag over, in both the π-alone case and the general
            // case.
            transf.setEditable(expr.isRoot());
        }
        return transf;
    }

    /**
     * Turns an inverse-function result into an angle in degrees. NaN input, or a value outside the
     * domain (asin and acos give NaN beyond ±1), yields null. A negative angle is moved up by one
     * period: −30° from asin(−0.5) becomes the sum −30 + 360, value 330, and −45° from atan(−1)
     * becomes −45 + 180, value 135. acos never returns a negative angle, so Cos never takes the
     * shift.
     */
    public static MathNode arcInDegrees(TrigKind trigType, double value) {
        if (Double.isNaN(value)) {
            return null;
        }
        double angle = findAngle(trigType, value);
        if (Double.isNaN(angle)) {
            return null;
        }
        MathNode toDegree;
        // A zero angle returns at once as plain 0, before conversion, and without the editable
        // flag set below.
        if (MathUtils.nearlyEquals(angle, 0)) {
            return new FractionExpression(0);
        }
        // fromDouble turns the degree figure into a fraction node; the sign test below reads its
        // value.
        toDegree = FractionExpression.fromDouble(angle / Math.PI * 180.0);
        if (toDegree.getValue() < 0) {
            // Sine and cosine repeat every 360° and tangent and cotangent every 180°, so each
            // function is shifted by its own period.
            if (trigType == TrigKind.Sin || trigType == TrigKind.Cos) {
                toDegree = CompositeExpression.sumOf(toDegree, new FractionExpression(360));
            } else {
                toDegree = CompositeExpression.sumOf(toDegree, new FractionExpression(180));
            }
        }
        // Every nonzero result leaves with the flag set; the zero return above does not set it.
        toDegree.setEditable(true);
        return toDegree;
    }

    /**
     * Works like arcInDegrees, but the angle comes back as a multiple of π built by
     * degreesToRadians. Example: Tg with −1 gives −45°, and degreesToRadians builds (−45/180)·π,
     * value −π/4; being negative, it becomes −π/4 + π. Sin and Cos add 2π instead. NaN or
     * out-of-domain input gives null, as in arcInDegrees.
     */
    public static MathNode arcInRadians(TrigKind trigType, double value) {
        if (Double.isNaN(value)) {
            return null;
        }
        double angle = findAngle(trigType, value);
        if (Double.isNaN(angle)) {
            return null;
        }
        // Zero returns as plain 0, without conversion and without the editable flag.
        if (MathUtils.nearlyEquals(angle, 0)) {
            return new FractionExpression(0);
        }
        // The degree figure is kept so it can be checked against MathUtils.radiansToDegrees at the
        // end.
        double angleInDegrees = angle / Math.PI * 180.0;
        MathNode toRadian = degreesToRadians(FractionExpression.fromDouble(angleInDegrees));
        // A negative angle gets one full period added: 2π for sine and cosine, π for tangent and
        // cotangent.
        if (toRadian.getValue() < 0) {
            // Simplified first: a sum of like terms reads a product's number only from its own
            // terms, and degreesToRadians leaves it inside a one-term quotient.
            toRadian.reset();
            if (trigType == TrigKind.Sin || trigType == TrigKind.Cos) {
                toRadian = CompositeExpression.sumOf(toRadian,
                        CompositeExpression.productOf(new FractionExpression(2), new PiTerm()));
            } else {
                toRadian = CompositeExpression.sumOf(toRadian, new PiTerm());
            }
        }
        // The editable flag is set only when this direct conversion and MathUtils.radiansToDegrees
        // disagree under nearlyEquals; otherwise the node keeps whatever flag it already had.
        if (!MathUtils.nearlyEquals(angleInDegrees, MathUtils.radiansToDegrees(angle))) {
            toRadian.setEditable(true);
        }
        return toRadian;
    }

    /**
     * Gives the exact form of value when value is one of the tabulated trig values. findAngle
     * recovers the angle, and a function of the same kind is rebuilt on it so that its negate runs
     * the table lookup. Example: Sin with 0.5 gives the angle π/6, and sin(π/6) matches the first
     * sine entry, producing 1/2. NaN input or an out-of-domain value returns null before any
     * lookup.
     */
    public static MathNode trigOfConstant(TrigKind trigType, double value) {
        if (Double.isNaN(value)) {
            return null;
        }
        double angle = findAngle(trigType, value);
        if (Double.isNaN(angle)) {
            return null;
        }
        FractionExpression exprAngle = FractionExpression.fromDouble(angle);
        // The temporary node is dropped after negate, so the power that negate zeroes on it is
        // never seen.
        return new TrigFunction(trigType, exprAngle).negate();
    }

    /**
     * Compares arguments by numeric value under nearlyEquals, not by structure, so two separately
     * built nodes with the same value match.
     */
    private boolean hasSameArgument(TrigFunction otherTrig) {
        return MathUtils.nearlyEquals(argument.getValue(), otherTrig.getArgument().getValue());
    }

    /**
     * Same function means the same kind and a numerically equal argument; the power is not
     * compared.
     */
    private boolean isSameFunction(TrigFunction otherTrig) {
        return hasSameArgument(otherTrig) && kind == otherTrig.getKind();
    }

    /**
     * Returns the angle whose function value is result, in the principal range of the Math inverse
     * used: asin gives [−π/2, π/2], acos [0, π] and atan (−π/2, π/2). Cotangent uses
     * atan(1/result), so ctg 1 gives π/4 and ctg −1 gives −π/4; a result near 0 gives π/2 directly
     * instead of dividing by it. asin and acos give NaN for |result| > 1, and the callers above
     * treat that as no angle.
     */
    public static double findAngle(TrigKind trigType, double result) {
        return switch (trigType) {
            case Sin -> Math.asin(result);
            case Cos -> Math.acos(result);
            case Tg -> Math.atan(result);
            case Ctg -> !MathUtils.nearlyEquals(result, 0) ? Math.atan(1.0 / result) : (Math.PI / 2);
            default -> Double.NaN;
        };
    }

    public MathNode getArgument() {
        return argument;
    }

    public TrigKind getKind() {
        return kind;
    }

    /**
     * Replaces the argument reference; clone uses it to install a copy.
     */
    public void setArgument(MathNode mExpr) {
        argument = mExpr;
    }

    /**
     * super.clone copies every field, and then argument and coefficient are replaced by their own
     * clones, so changing the copy's power or argument leaves this node alone. kind, asText and
     * the label reference are carried over as they are.
     */
    @Override
    public MathNode clone() {
        TrigFunction obj;
        try {
            obj = (TrigFunction) super.clone();
            // Without these two replacements the copy would share its argument and power with this
            // node, and a multiply on one would change both.
            obj.setArgument(argument.clone());
            obj.setRange(coefficient.clone());
            return obj;
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
        }
        return null;
    }

    /**
     * There is nothing to simplify in this node, so reset does nothing, and the argument is not
     * reset either.
     */
    @Override
    public void reset() {
    }

    /**
     * Returns the same tokens as getChildren, copied into a String array.
     */
    @Override
    public String[] toStrings() {
        ArrayList<String> elems = getChildren();
        String[] mappedElems = new String[elems.size()];
        elems.toArray(mappedElems);
        return mappedElems;
    }

    // exact value for the tabulated angles, or null when the angle is not known
    @Override
    public MathNode negate() {
        // isTrivialWrapper is checked first; when it holds, the argument itself is returned before
        // any table lookup and without touching coefficient.
        if (ExprUtils.isTrivialWrapper(argument)) {
            return argument;
        }

        MathNode differenceNode;
        // Each test below asks whether (value − a)/P is an integer under nearlyEquals, that is,
        // whether value ≡ a mod P; P is 2π for sine and cosine and π for tangent and cotangent.
        // Example: value 13π/6 gives (13π/6 − π/6)/(2π) = 1, so sin(13π/6) takes the π/6 entry.
        // The first matching entry wins.
        double value = argument.getValue();

        // Sine entries come in pairs a and π − a, which share a sine; π/2 and 3π/2 stand alone,
        // and 0 and π share one test with period π.
        if (kind == TrigKind.Sin) {
            // sin(pi/6), sin(5pi/6)
            if (MathUtils.nearlyEquals((value - Math.PI / 6) / (2 * Math.PI), Math.round((value - Math.PI / 6) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 5 * Math.PI / 6) / (2 * Math.PI), Math.round((value - 5 * Math.PI / 6) / (2 * Math.PI)))) {
                differenceNode = new FractionExpression(new Fraction(1, 2));
            }
            // sin(pi/3), sin(2pi/3)
            else if (MathUtils.nearlyEquals((value - Math.PI / 3) / (2 * Math.PI), Math.round((value - Math.PI / 3) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 2 * Math.PI / 3) / (2 * Math.PI), Math.round((value - 2 * Math.PI / 3) / (2 * Math.PI)))) {
                // √3/2, about 0.866: a Division node with the root as its first term and 2 added
                // as its divisor, the shape most entries use.
                CompositeExpression quotient = new CompositeExpression(MathUtils.createSquareRoot(3, 1), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            }
            // sin(pi/4), sin(3pi/4)
            else if (MathUtils.nearlyEquals((value - Math.PI / 4) / (2 * Math.PI), Math.round((value - Math.PI / 4) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 3 * Math.PI / 4) / (2 * Math.PI), Math.round((value - 3 * Math.PI / 4) / (2 * Math.PI)))) {
                // √2/2, about 0.707, for 45° and 135°.
                CompositeExpression quotient = new CompositeExpression(MathUtils.createSquareRoot(2, 1), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            }
            // sin(7pi/6), sin(11pi/6)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 6) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 6) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 11 * Math.PI / 6) / (2 * Math.PI), Math.round((value - 11 * Math.PI / 6) / (2 * Math.PI)))) {
                differenceNode = new FractionExpression(new Fraction(-1, 2));
            }
            // sin(4pi/3), sin(5pi/3)
            else if (MathUtils.nearlyEquals((value - 4 * Math.PI / 3) / (2 * Math.PI), Math.round((value - 4 * Math.PI / 3) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 5 * Math.PI / 3) / (2 * Math.PI), Math.round((value - 5 * Math.PI / 3) / (2 * Math.PI)))) {
                CompositeExpression neg = new CompositeExpression(MathUtils.createSquareRoot(3, 1), CompositeExpression.Operator.Division);
                neg.addTerm(new FractionExpression(2));
                // This entry is built as a positive quotient and then wrapped in negatedOf, giving
                // −√3/2.
                differenceNode = CompositeExpression.negatedOf(neg);
            }
            // sin(5pi/4), sin(7pi/4)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 4) / (2 * Math.PI), Math.round((value - 5 * Math.PI / 4) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 7 * Math.PI / 4) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 4) / (2 * Math.PI)))) {
                CompositeExpression neg = new CompositeExpression(MathUtils.createSquareRoot(2, 1), CompositeExpression.Operator.Division);
                neg.addTerm(new FractionExpression(2));
                differenceNode = CompositeExpression.negatedOf(neg);
            }
            // sin(pi/2)
            else if (MathUtils.nearlyEquals((value - Math.PI / 2) / (2 * Math.PI), Math.round((value - Math.PI / 2) / (2 * Math.PI)))) {
                // Only 2π-multiples of π/2 land here; 3π/2 is the next entry.
                differenceNode = new FractionExpression(new Fraction(1));
            }
            // sin(3pi/2)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 2) / (2 * Math.PI), Math.round((value - 3 * Math.PI / 2) / (2 * Math.PI)))) {
                differenceNode = new FractionExpression(new Fraction(-1));
            }
            // sin(0), sin(pi)
            else if (MathUtils.nearlyEquals(value / Math.PI, Math.round(value / Math.PI))) {
                // Period π here, so this single test covers 0, π and every integer multiple of π.
                differenceNode = new FractionExpression(new Fraction(0));
            }
            // sin(pi/12), sin(11pi/12)
            else if (MathUtils.nearlyEquals((value - Math.PI / 12) / (2 * Math.PI), Math.round((value - Math.PI / 12) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 11 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 11 * Math.PI / 12) / (2 * Math.PI)))) {
                // (√6 − √2)/4, about 0.259, the sine of 15°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(MathUtils.createSquareRoot(6, 1),
                        CompositeExpression.negatedOf(MathUtils.createSquareRoot(2, 1))), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(5pi/12), sin(7pi/12)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 5 * Math.PI / 12) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 7 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 12) / (2 * Math.PI)))) {
                // (√6 + √2)/4, about 0.966, the sine of 75°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(MathUtils.createSquareRoot(6, 1),
                        MathUtils.createSquareRoot(2, 1)), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(13pi/12), sin(23pi/12)
            else if (MathUtils.nearlyEquals((value - 13 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 13 * Math.PI / 12) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 23 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 23 * Math.PI / 12) / (2 * Math.PI)))) {
                // (√2 − √6)/4, about −0.259: the sign is built into the sum instead of using
                // negatedOf.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(MathUtils.createSquareRoot(2, 1),
                        CompositeExpression.negatedOf(MathUtils.createSquareRoot(6, 1))), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(17pi/12), sin(19pi/12)
            else if (MathUtils.nearlyEquals((value - 17 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 17 * Math.PI / 12) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 19 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 19 * Math.PI / 12) / (2 * Math.PI)))) {
                // −(√6 + √2)/4, about −0.966, the sine of 255°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(CompositeExpression.sumOf(
                        MathUtils.createSquareRoot(6, 1), MathUtils.createSquareRoot(2, 1))), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(pi/5), sin(4pi/5)
            else if (MathUtils.nearlyEquals((value - Math.PI / 5) / (2 * Math.PI), Math.round((value - Math.PI / 5) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 4 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 4 * Math.PI / 5) / (2 * Math.PI)))) {
                // The sum 10 + (−2)·√5 carries the fraction 1/2 as its power, so the node is √(10
                // − 2√5)/4, about 0.588, the sine of 36°. The other fifth and tenth entries use
                // the same shape.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(10), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-2), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(2pi/5), sin(3pi/5)
            else if (MathUtils.nearlyEquals((value - 2 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 2 * Math.PI / 5) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 3 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 3 * Math.PI / 5) / (2 * Math.PI)))) {
                // √(10 + 2√5)/4, about 0.951, the sine of 72°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(10), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(2), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(6pi/5), sin(9pi/5)
            else if (MathUtils.nearlyEquals((value - 6 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 6 * Math.PI / 5) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 9 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 9 * Math.PI / 5) / (2 * Math.PI)))) {
                // The radical is negated before the division: −√(10 − 2√5)/4, about −0.588, the
                // sine of 216°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(10), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-2), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(7pi/5), sin(8pi/5)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 5) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 8 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 8 * Math.PI / 5) / (2 * Math.PI)))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(10), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(2), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(3pi/10), sin(7pi/10)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 3 * Math.PI / 10) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 7 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 10) / (2 * Math.PI)))) {
                // (√5 + 1)/4, about 0.809, the sine of 54°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(MathUtils.createSquareRoot(5, 1),
                        new FractionExpression(1)), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(pi/10), sin(9pi/10)
            else if (MathUtils.nearlyEquals((value - Math.PI / 10) / (2 * Math.PI), Math.round((value - Math.PI / 10) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 9 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 9 * Math.PI / 10) / (2 * Math.PI)))) {
                // (√5 − 1)/4, about 0.309, the sine of 18°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(MathUtils.createSquareRoot(5, 1),
                        new FractionExpression(-1)), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(13pi/10), sin(17pi/10)
            else if (MathUtils.nearlyEquals((value - 13 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 13 * Math.PI / 10) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 17 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 17 * Math.PI / 10) / (2 * Math.PI)))) {
                // −(√5 + 1)/4, about −0.809, the sine of 234°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(CompositeExpression.sumOf(
                        MathUtils.createSquareRoot(5, 1), new FractionExpression(1))), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(11pi/10), sin(19pi/10)
            else if (MathUtils.nearlyEquals((value - 11 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 11 * Math.PI / 10) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 19 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 19 * Math.PI / 10) / (2 * Math.PI)))) {
                // (1 − √5)/4, about −0.309, the sine of 198°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(CompositeExpression.negatedOf(
                        MathUtils.createSquareRoot(5, 1)), new FractionExpression(1)), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // sin(pi/8), sin(7pi/8)
            else if (MathUtils.nearlyEquals((value - Math.PI / 8) / (2 * Math.PI), Math.round((value - Math.PI / 8) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 7 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 8) / (2 * Math.PI)))) {
                // √(2 − √2)/2, about 0.383, the sine of 22.5°, written as 2 + (−1)·√2 with power
                // 1/2.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-1), MathUtils.createSquareRoot(2, 1)));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            }
            // sin(3pi/8), sin(5pi/8)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 3 * Math.PI / 8) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 5 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 5 * Math.PI / 8) / (2 * Math.PI)))) {
                // √(2 + √2)/2, about 0.924, the sine of 67.5°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(MathUtils.createSquareRoot(2, 1));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            }
            // sin(9pi/8), sin(15pi/8)
            else if (MathUtils.nearlyEquals((value - 9 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 9 * Math.PI / 8) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 15 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 15 * Math.PI / 8) / (2 * Math.PI)))) {
                // −√(2 − √2)/2, about −0.383, the sine of 202.5°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-1), MathUtils.createSquareRoot(2, 1)));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            }
            // sin(11pi/8), sin(13pi/8)
            else if (MathUtils.nearlyEquals((value - 11 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 11 * Math.PI / 8) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 13 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 13 * Math.PI / 8) / (2 * Math.PI)))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(MathUtils.createSquareRoot(2, 1));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            } else {
                // No sine entry matched; a null result makes add keep this function as it is.
                differenceNode = null;
            }
        } else if (kind == TrigKind.Cos) {
            // cos(pi/6), cos(11pi/6)
            if (MathUtils.nearlyEquals((value - Math.PI / 6) / (2 * Math.PI), Math.round((value - Math.PI / 6) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 11 * Math.PI / 6) / (2 * Math.PI), Math.round((value - 11 * Math.PI / 6) / (2 * Math.PI)))) {
                // Cosine entries pair a with 2π − a, which share a cosine; this first pair gives
                // √3/2 for 30° and 330°.
                CompositeExpression quotient = new CompositeExpression(MathUtils.createSquareRoot(3, 1), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            }
            // cos(pi/3), cos(5pi/3)
            else if (MathUtils.nearlyEquals((value - Math.PI / 3) / (2 * Math.PI), Math.round((value - Math.PI / 3) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 5 * Math.PI / 3) / (2 * Math.PI), Math.round((value - 5 * Math.PI / 3) / (2 * Math.PI)))) {
                // 1/2 for 60° and 300°.
                differenceNode = new FractionExpression(new Fraction(1, 2));
            }
            // cos(pi/4), cos(7pi/4)
            else if (MathUtils.nearlyEquals((value - Math.PI / 4) / (2 * Math.PI), Math.round((value - Math.PI / 4) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 7 * Math.PI / 4) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 4) / (2 * Math.PI)))) {
                CompositeExpression quotient = new CompositeExpression(MathUtils.createSquareRoot(2, 1), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            }
            // cos(5pi/6), cos(7pi/6)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 6) / (2 * Math.PI), Math.round((value - 5 * Math.PI / 6) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 7 * Math.PI / 6) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 6) / (2 * Math.PI)))) {
                CompositeExpression neg = new CompositeExpression(MathUtils.createSquareRoot(3, 1), CompositeExpression.Operator.Division);
                neg.addTerm(new FractionExpression(2));
                differenceNode = CompositeExpression.negatedOf(neg);
            }
            // cos(2pi/3), cos(4pi/3)
            else if (MathUtils.nearlyEquals((value - 2 * Math.PI / 3) / (2 * Math.PI), Math.round((value - 2 * Math.PI / 3) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 4 * Math.PI / 3) / (2 * Math.PI), Math.round((value - 4 * Math.PI / 3) / (2 * Math.PI)))) {
                // −1/2 for 120° and 240°.
                differenceNode = new FractionExpression(new Fraction(-1, 2));
            }
            // cos(3pi/4), cos(5pi/4)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 4) / (2 * Math.PI), Math.round((value - 3 * Math.PI / 4) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 5 * Math.PI / 4) / (2 * Math.PI), Math.round((value - 5 * Math.PI / 4) / (2 * Math.PI)))) {
                CompositeExpression neg = new CompositeExpression(MathUtils.createSquareRoot(2, 1), CompositeExpression.Operator.Division);
                neg.addTerm(new FractionExpression(2));
                differenceNode = CompositeExpression.negatedOf(neg);
            }
            // cos(0)
            else if (MathUtils.nearlyEquals(value / (2 * Math.PI), Math.round(value / (2 * Math.PI)))) {
                // value/(2π) must be an integer, so only whole turns give 1.
                differenceNode = new FractionExpression(new Fraction(1));
            }
            // cos(pi)
            else if (MathUtils.nearlyEquals((value - Math.PI) / (2 * Math.PI), Math.round((value - Math.PI) / (2 * Math.PI)))) {
                // Odd multiples of π give −1.
                differenceNode = new FractionExpression(new Fraction(-1));
            }
            // cos(pi/2)
            else if (MathUtils.nearlyEquals((value - Math.PI / 2) / Math.PI, Math.round((value - Math.PI / 2) / Math.PI))) {
                // Period π here, covering both π/2 and 3π/2.
                differenceNode = new FractionExpression(new Fraction(0));
            }
            // cos(pi/12), cos(23pi/12)
            else if (MathUtils.nearlyEquals((value - Math.PI / 12) / (2 * Math.PI), Math.round((value - Math.PI / 12) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 23 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 23 * Math.PI / 12) / (2 * Math.PI)))) {
                // (√6 + √2)/4, about 0.966, the cosine of 15°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(MathUtils.createSquareRoot(6, 1),
                        MathUtils.createSquareRoot(2, 1)), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(11pi/12), cos(13pi/12)
            else if (MathUtils.nearlyEquals((value - 11 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 11 * Math.PI / 12) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 13 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 13 * Math.PI / 12) / (2 * Math.PI)))) {
                // −(√6 + √2)/4, about −0.966, the cosine of 165°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(CompositeExpression.sumOf(
                        MathUtils.createSquareRoot(6, 1), MathUtils.createSquareRoot(2, 1))), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(5pi/12), cos(19pi/12)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 5 * Math.PI / 12) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 19 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 19 * Math.PI / 12) / (2 * Math.PI)))) {
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(MathUtils.createSquareRoot(6, 1),
                        CompositeExpression.negatedOf(MathUtils.createSquareRoot(2, 1))), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(7pi/12), cos(17pi/12)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 12) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 17 * Math.PI / 12) / (2 * Math.PI), Math.round((value - 17 * Math.PI / 12) / (2 * Math.PI)))) {
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(MathUtils.createSquareRoot(2, 1),
                        CompositeExpression.negatedOf(MathUtils.createSquareRoot(6, 1))), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(pi/5), cos(9pi/5)
            else if (MathUtils.nearlyEquals((value - Math.PI / 5) / (2 * Math.PI), Math.round((value - Math.PI / 5) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 9 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 9 * Math.PI / 5) / (2 * Math.PI)))) {
                // (√5 + 1)/4, about 0.809, the cosine of 36°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(MathUtils.createSquareRoot(5, 1),
                        new FractionExpression(1)), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(4pi/5), cos(6pi/5)
            else if (MathUtils.nearlyEquals((value - 4 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 4 * Math.PI / 5) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 6 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 6 * Math.PI / 5) / (2 * Math.PI)))) {
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(CompositeExpression.sumOf(
                        MathUtils.createSquareRoot(5, 1), new FractionExpression(1))), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(2pi/5), cos(8pi/5)
            else if (MathUtils.nearlyEquals((value - 2 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 2 * Math.PI / 5) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 8 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 8 * Math.PI / 5) / (2 * Math.PI)))) {
                // (√5 − 1)/4, about 0.309, the cosine of 72°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(MathUtils.createSquareRoot(5, 1),
                        new FractionExpression(-1)), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(3pi/5), cos(7pi/5)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 3 * Math.PI / 5) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 7 * Math.PI / 5) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 5) / (2 * Math.PI)))) {
                // 1 + √5·(−1) = 1 − √5, over 4: about −0.309, the cosine of 108°.
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.sumOf(new FractionExpression(1),
                        CompositeExpression.productOf(MathUtils.createSquareRoot(5, 1), new FractionExpression(-1))),
                        CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(3pi/10), cos(17pi/10)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 3 * Math.PI / 10) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 17 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 17 * Math.PI / 10) / (2 * Math.PI)))) {
                // √(10 − 2√5)/4, about 0.588, the cosine of 54°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(10), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-2), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(7pi/10), cos(13pi/10)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 10) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 13 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 13 * Math.PI / 10) / (2 * Math.PI)))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(10), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-2), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(pi/10), cos(19pi/10)
            else if (MathUtils.nearlyEquals((value - Math.PI / 10) / (2 * Math.PI), Math.round((value - Math.PI / 10) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 19 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 19 * Math.PI / 10) / (2 * Math.PI)))) {
                // √(10 + 2√5)/4, about 0.951, the cosine of 18°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(10), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(2), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(9pi/10), cos(11pi/10)
            else if (MathUtils.nearlyEquals((value - 9 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 9 * Math.PI / 10) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 11 * Math.PI / 10) / (2 * Math.PI), Math.round((value - 11 * Math.PI / 10) / (2 * Math.PI)))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(10), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(2), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(4));
                differenceNode = quotient;
            }
            // cos(pi/8), cos(15pi/8)
            else if (MathUtils.nearlyEquals((value - Math.PI / 8) / (2 * Math.PI), Math.round((value - Math.PI / 8) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 15 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 15 * Math.PI / 8) / (2 * Math.PI)))) {
                // √(2 + √2)/2, about 0.924, the cosine of 22.5°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(MathUtils.createSquareRoot(2, 1));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            }
            // cos(7pi/8), cos(9pi/8)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 7 * Math.PI / 8) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 9 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 9 * Math.PI / 8) / (2 * Math.PI)))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(MathUtils.createSquareRoot(2, 1));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            }
            // cos(3pi/8), cos(13pi/8)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 3 * Math.PI / 8) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 13 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 13 * Math.PI / 8) / (2 * Math.PI)))) {
                // √(2 − √2)/2, about 0.383, the cosine of 67.5°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-1), MathUtils.createSquareRoot(2, 1)));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            }
            // cos(5pi/8), cos(11pi/8)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 5 * Math.PI / 8) / (2 * Math.PI)))
                    || MathUtils.nearlyEquals((value - 11 * Math.PI / 8) / (2 * Math.PI), Math.round((value - 11 * Math.PI / 8) / (2 * Math.PI)))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(2), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-1), MathUtils.createSquareRoot(2, 1)));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(2));
                differenceNode = quotient;
            } else {
                // No cosine entry matched; null is returned.
                differenceNode = null;
            }
        } else if (kind == TrigKind.Tg) {
            // tg(pi/6)
            if (MathUtils.nearlyEquals((value - Math.PI / 6) / Math.PI, Math.round((value - Math.PI / 6) / Math.PI))) {
                // Tangent has period π, so each entry is one angle a taken mod π, and tan(π − a) =
                // −tan a gives the negative entries; this one is √3/3, about 0.577.
                CompositeExpression quotient = new CompositeExpression(MathUtils.createSquareRoot(3, 1), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(3));
                differenceNode = quotient;
            }
            // tg(pi/3)
            else if (MathUtils.nearlyEquals((value - Math.PI / 3) / Math.PI, Math.round((value - Math.PI / 3) / Math.PI))) {
                // √3, about 1.732, for 60°.
                differenceNode = MathUtils.createSquareRoot(3, 1);
            }
            // tg(pi/4)
            else if (MathUtils.nearlyEquals((value - Math.PI / 4) / Math.PI, Math.round((value - Math.PI / 4) / Math.PI))) {
                differenceNode = new FractionExpression(new Fraction(1));
            }
            // tg(5pi/6)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 6) / Math.PI, Math.round((value - 5 * Math.PI / 6) / Math.PI))) {
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(MathUtils.createSquareRoot(3, 1)),
                        CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(3));
                differenceNode = quotient;
            }
            // tg(2pi/3)
            else if (MathUtils.nearlyEquals((value - 2 * Math.PI / 3) / Math.PI, Math.round((value - 2 * Math.PI / 3) / Math.PI))) {
                differenceNode = CompositeExpression.negatedOf(MathUtils.createSquareRoot(3, 1));
            }
            // tg(3pi/4)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 4) / Math.PI, Math.round((value - 3 * Math.PI / 4) / Math.PI))) {
                differenceNode = new FractionExpression(new Fraction(-1));
            }
            // tg(0)
            else if (MathUtils.nearlyEquals(value / Math.PI, Math.round(value / Math.PI))) {
                // Integer multiples of π give 0.
                differenceNode = new FractionExpression(new Fraction(0));
            }
            // tg(pi/12)
            else if (MathUtils.nearlyEquals((value - Math.PI / 12) / Math.PI, Math.round((value - Math.PI / 12) / Math.PI))) {
                // 2 − √3, about 0.268, the tangent of 15°.
                differenceNode = CompositeExpression.sumOf(new FractionExpression(2), CompositeExpression.negatedOf(MathUtils.createSquareRoot(3, 1)));
            }
            // tg(5pi/12)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 12) / Math.PI, Math.round((value - 5 * Math.PI / 12) / Math.PI))) {
                // 2 + √3, about 3.732, the tangent of 75°.
                differenceNode = CompositeExpression.sumOf(new FractionExpression(2), MathUtils.createSquareRoot(3, 1));
            }
            // tg(11pi/12)
            else if (MathUtils.nearlyEquals((value - 11 * Math.PI / 12) / Math.PI, Math.round((value - 11 * Math.PI / 12) / Math.PI))) {
                // √3 − 2, about −0.268, the tangent of 165°.
                differenceNode = CompositeExpression.sumOf(MathUtils.createSquareRoot(3, 1), new FractionExpression(-2));
            }
            // tg(7pi/12)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 12) / Math.PI, Math.round((value - 7 * Math.PI / 12) / Math.PI))) {
                differenceNode = CompositeExpression.negatedOf(CompositeExpression.sumOf(new FractionExpression(2), MathUtils.createSquareRoot(3, 1)));
            }
            // tg(pi/10)
            else if (MathUtils.nearlyEquals((value - Math.PI / 10) / Math.PI, Math.round((value - Math.PI / 10) / Math.PI))) {
                // √(25 − 10√5)/5, about 0.325, the tangent of 18°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(25), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-10), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(5));
                differenceNode = quotient;
            }
            // tg(3pi/10)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 10) / Math.PI, Math.round((value - 3 * Math.PI / 10) / Math.PI))) {
                // √(25 + 10√5)/5, about 1.376, the tangent of 54°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(25), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(10), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(5));
                differenceNode = quotient;
            }
            // tg(9pi/10)
            else if (MathUtils.nearlyEquals((value - 9 * Math.PI / 10) / Math.PI, Math.round((value - 9 * Math.PI / 10) / Math.PI))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(25), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-10), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(5));
                differenceNode = quotient;
            }
            // tg(7pi/10)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 10) / Math.PI, Math.round((value - 7 * Math.PI / 10) / Math.PI))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(25), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(10), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(5));
                differenceNode = quotient;
            }
            // tg(pi/8)
            else if (MathUtils.nearlyEquals((value - Math.PI / 8) / Math.PI, Math.round((value - Math.PI / 8) / Math.PI))) {
                // √2 − 1, about 0.414, the tangent of 22.5°.
                differenceNode = CompositeExpression.sumOf(MathUtils.createSquareRoot(2, 1), new FractionExpression(-1));
            }
            // tg(3pi/8)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 8) / Math.PI, Math.round((value - 3 * Math.PI / 8) / Math.PI))) {
                differenceNode = CompositeExpression.sumOf(MathUtils.createSquareRoot(2, 1), new FractionExpression(1));
            }
            // tg(7pi/8)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 8) / Math.PI, Math.round((value - 7 * Math.PI / 8) / Math.PI))) {
                differenceNode = CompositeExpression.sumOf(new FractionExpression(1), CompositeExpression.negatedOf(MathUtils.createSquareRoot(2, 1)));
            }
            // tg(5pi/8)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 8) / Math.PI, Math.round((value - 5 * Math.PI / 8) / Math.PI))) {
                differenceNode = CompositeExpression.sumOf(CompositeExpression.negatedOf(MathUtils.createSquareRoot(2, 1)), new FractionExpression(-1));
            }
            // tg(pi/5)
            else if (MathUtils.nearlyEquals((value - Math.PI / 5) / Math.PI, Math.round((value - Math.PI / 5) / Math.PI))) {
                // √(5 − 2√5), about 0.727, the tangent of 36°, left as the power-1/2 sum without a
                // divisor.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(5), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-2), MathUtils.createSquareRoot(5, 1)));
                differenceNode = radical;
            }
            // tg(2pi/5)
            else if (MathUtils.nearlyEquals((value - 2 * Math.PI / 5) / Math.PI, Math.round((value - 2 * Math.PI / 5) / Math.PI))) {
                // √(5 + 2√5), about 3.078, the tangent of 72°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(5), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(2), MathUtils.createSquareRoot(5, 1)));
                differenceNode = radical;
            }
            // tg(4pi/5)
            else if (MathUtils.nearlyEquals((value - 4 * Math.PI / 5) / Math.PI, Math.round((value - 4 * Math.PI / 5) / Math.PI))) {
                // −√(5 − 2√5), about −0.727, the tangent of 144°.
                CompositeExpression sum = new CompositeExpression(new FractionExpression(5), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                sum.addTerm(CompositeExpression.productOf(new FractionExpression(-2), MathUtils.createSquareRoot(5, 1)));
                differenceNode = CompositeExpression.negatedOf(sum);
            }
            // tg(3pi/5)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 5) / Math.PI, Math.round((value - 3 * Math.PI / 5) / Math.PI))) {
                CompositeExpression sum = new CompositeExpression(new FractionExpression(5), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                sum.addTerm(CompositeExpression.productOf(new FractionExpression(2), MathUtils.createSquareRoot(5, 1)));
                differenceNode = CompositeExpression.negatedOf(sum);
            } else {
                // π/2 mod π has no entry, and getValue gives NaN there.
                differenceNode = null;
            }
        } else if (kind == TrigKind.Ctg) {
            // ctg(pi/6)
            if (MathUtils.nearlyEquals((value - Math.PI / 6) / Math.PI, Math.round((value - Math.PI / 6) / Math.PI))) {
                // Cotangent entries mirror the tangent ones through ctg a = tg(π/2 − a), so π/6
                // takes √3, the value tangent gives π/3.
                differenceNode = MathUtils.createSquareRoot(3, 1);
            }
            // ctg(pi/3)
            else if (MathUtils.nearlyEquals((value - Math.PI / 3) / Math.PI, Math.round((value - Math.PI / 3) / Math.PI))) {
                CompositeExpression quotient = new CompositeExpression(MathUtils.createSquareRoot(3, 1), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(3));
                differenceNode = quotient;
            }
            // ctg(pi/4)
            else if (MathUtils.nearlyEquals((value - Math.PI / 4) / Math.PI, Math.round((value - Math.PI / 4) / Math.PI))) {
                differenceNode = new FractionExpression(new Fraction(1));
            }
            // ctg(5pi/6)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 6) / Math.PI, Math.round((value - 5 * Math.PI / 6) / Math.PI))) {
                differenceNode = CompositeExpression.negatedOf(MathUtils.createSquareRoot(3, 1));
            }
            // ctg(2pi/3)
            else if (MathUtils.nearlyEquals((value - 2 * Math.PI / 3) / Math.PI, Math.round((value - 2 * Math.PI / 3) / Math.PI))) {
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(MathUtils.createSquareRoot(3, 1)),
                        CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(3));
                differenceNode = quotient;
            }
            // ctg(3pi/4)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 4) / Math.PI, Math.round((value - 3 * Math.PI / 4) / Math.PI))) {
                differenceNode = new FractionExpression(new Fraction(-1));
            }
            // ctg(pi/2)
            else if (MathUtils.nearlyEquals((value - Math.PI / 2) / Math.PI, Math.round((value - Math.PI / 2) / Math.PI))) {
                // ctg(π/2 + kπ) is 0; no entry is a multiple of π, where cotangent has no value.
                differenceNode = new FractionExpression(new Fraction(0));
            }
            // ctg(pi/12)
            else if (MathUtils.nearlyEquals((value - Math.PI / 12) / Math.PI, Math.round((value - Math.PI / 12) / Math.PI))) {
                // 2 + √3, about 3.732, the cotangent of 15°.
                differenceNode = CompositeExpression.sumOf(new FractionExpression(2), MathUtils.createSquareRoot(3, 1));
            }
            // ctg(5pi/12)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 12) / Math.PI, Math.round((value - 5 * Math.PI / 12) / Math.PI))) {
                differenceNode = CompositeExpression.sumOf(new FractionExpression(2), CompositeExpression.negatedOf(MathUtils.createSquareRoot(3, 1)));
            }
            // ctg(11pi/12)
            else if (MathUtils.nearlyEquals((value - 11 * Math.PI / 12) / Math.PI, Math.round((value - 11 * Math.PI / 12) / Math.PI))) {
                differenceNode = CompositeExpression.negatedOf(CompositeExpression.sumOf(new FractionExpression(2), MathUtils.createSquareRoot(3, 1)));
            }
            // ctg(7pi/12)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 12) / Math.PI, Math.round((value - 7 * Math.PI / 12) / Math.PI))) {
                differenceNode = CompositeExpression.sumOf(MathUtils.createSquareRoot(3, 1), new FractionExpression(-2));
            }
            // ctg(pi/10)
            else if (MathUtils.nearlyEquals((value - Math.PI / 10) / Math.PI, Math.round((value - Math.PI / 10) / Math.PI))) {
                // √(5 + 2√5), about 3.078, the cotangent of 18°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(5), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(2), MathUtils.createSquareRoot(5, 1)));
                differenceNode = radical;
            }
            // ctg(3pi/10)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 10) / Math.PI, Math.round((value - 3 * Math.PI / 10) / Math.PI))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(5), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-2), MathUtils.createSquareRoot(5, 1)));
                differenceNode = radical;
            }
            // ctg(9pi/10)
            else if (MathUtils.nearlyEquals((value - 9 * Math.PI / 10) / Math.PI, Math.round((value - 9 * Math.PI / 10) / Math.PI))) {
                CompositeExpression sum = new CompositeExpression(new FractionExpression(5), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                sum.addTerm(CompositeExpression.productOf(new FractionExpression(2), MathUtils.createSquareRoot(5, 1)));
                differenceNode = CompositeExpression.negatedOf(sum);
            }
            // ctg(7pi/10)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 10) / Math.PI, Math.round((value - 7 * Math.PI / 10) / Math.PI))) {
                CompositeExpression sum = new CompositeExpression(new FractionExpression(5), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                sum.addTerm(CompositeExpression.productOf(new FractionExpression(-2), MathUtils.createSquareRoot(5, 1)));
                differenceNode = CompositeExpression.negatedOf(sum);
            }
            // ctg(pi/8)
            else if (MathUtils.nearlyEquals((value - Math.PI / 8) / Math.PI, Math.round((value - Math.PI / 8) / Math.PI))) {
                // √2 + 1, about 2.414, the cotangent of 22.5°.
                differenceNode = CompositeExpression.sumOf(MathUtils.createSquareRoot(2, 1), new FractionExpression(1));
            }
            // ctg(3pi/8)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 8) / Math.PI, Math.round((value - 3 * Math.PI / 8) / Math.PI))) {
                differenceNode = CompositeExpression.sumOf(MathUtils.createSquareRoot(2, 1), new FractionExpression(-1));
            }
            // ctg(7pi/8)
            else if (MathUtils.nearlyEquals((value - 7 * Math.PI / 8) / Math.PI, Math.round((value - 7 * Math.PI / 8) / Math.PI))) {
                differenceNode = CompositeExpression.sumOf(CompositeExpression.negatedOf(MathUtils.createSquareRoot(2, 1)), new FractionExpression(-1));
            }
            // ctg(5pi/8)
            else if (MathUtils.nearlyEquals((value - 5 * Math.PI / 8) / Math.PI, Math.round((value - 5 * Math.PI / 8) / Math.PI))) {
                differenceNode = CompositeExpression.sumOf(new FractionExpression(1), CompositeExpression.negatedOf(MathUtils.createSquareRoot(2, 1)));
            }
            // ctg(pi/5)
            else if (MathUtils.nearlyEquals((value - Math.PI / 5) / Math.PI, Math.round((value - Math.PI / 5) / Math.PI))) {
                // √(25 + 10√5)/5, about 1.376, the cotangent of 36°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(25), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(10), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(5));
                differenceNode = quotient;
            }
            // ctg(2pi/5)
            else if (MathUtils.nearlyEquals((value - 2 * Math.PI / 5) / Math.PI, Math.round((value - 2 * Math.PI / 5) / Math.PI))) {
                // √(25 − 10√5)/5, about 0.325, the cotangent of 72°.
                CompositeExpression radical = new CompositeExpression(new FractionExpression(25), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-10), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(radical, CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(5));
                differenceNode = quotient;
            }
            // ctg(4pi/5)
            else if (MathUtils.nearlyEquals((value - 4 * Math.PI / 5) / Math.PI, Math.round((value - 4 * Math.PI / 5) / Math.PI))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(25), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(10), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(5));
                differenceNode = quotient;
            }
            // ctg(3pi/5)
            else if (MathUtils.nearlyEquals((value - 3 * Math.PI / 5) / Math.PI, Math.round((value - 3 * Math.PI / 5) / Math.PI))) {
                CompositeExpression radical = new CompositeExpression(new FractionExpression(25), CompositeExpression.Operator.Addition, new Fraction(1, 2));
                radical.addTerm(CompositeExpression.productOf(new FractionExpression(-10), MathUtils.createSquareRoot(5, 1)));
                CompositeExpression quotient = new CompositeExpression(CompositeExpression.negatedOf(radical), CompositeExpression.Operator.Division);
                quotient.addTerm(new FractionExpression(5));
                differenceNode = quotient;
            } else {
                differenceNode = null;
            }
        } else {
            differenceNode = null;
        }
        if (differenceNode != null) {
            // A copy of the power multiplies the result's fraction, so the zeroing on the next
            // line cannot reach the result through a shared Fraction.
            differenceNode.getFraction().multiply(coefficient.clone());
            // This node is changed in place: its power's numerator becomes 0 once the exact value
            // has taken the power over.
            coefficient.setNumerator(0);
        }
        return differenceNode;
    }

    /**
     * Turns the node into its reciprocal in place. tgᵖ becomes ctgᵖ and ctgᵖ becomes tgᵖ. Sin and
     * cos keep their kind and have the power negated, so sin² becomes sin⁻², that is 1/sin².
     * Nothing is returned; the change shows only through kind and coefficient.
     */
    @Override
    public void clear2() {
        if (kind == TrigKind.Ctg) {
            kind = TrigKind.Tg;
        } else if (kind == TrigKind.Tg) {
            kind = TrigKind.Ctg;
        } else {
            coefficient.multiply(new Fraction(-1));
        }
    }

    /**
     * Evaluates the function at the argument's numeric value and then raises the result to the
     * power. Tangent returns NaN where (value − π/2)/π is an integer, and cotangent where value/π
     * is, because Math.tan gives a huge finite number or zero there instead of failing. Example:
     * tg(π/4) with power 2 gives 1² = 1, and sin(π/6) with power −1 gives 2.
     */
    @Override
    public double getValue() {
        double result;
        double value = argument.getValue();

        switch (kind) {
            case Sin -> result = Math.sin(value);
            case Cos -> result = Math.cos(value);
            case Tg -> {
                if (MathUtils.nearlyEquals((value - Math.PI / 2) / Math.PI, Math.round((value - Math.PI / 2) / Math.PI))) {
                    return Double.NaN;
                }
                result = Math.tan(value);
            }
            case Ctg -> {
                if (MathUtils.nearlyEquals(value / Math.PI, Math.round(value / Math.PI))) {
                    return Double.NaN;
                }
                result = 1 / Math.tan(value);
            }
            default -> {
                return Double.NaN;
            }
        }
        // The power is applied as a double, so a power of 1/2 takes a square root.
        return MathUtils.pow(result, coefficient.toDouble());
    }

    /**
     * Stores num itself as the power, so later changes to num show up here; clone passes in a
     * fresh copy.
     */
    @Override
    public void setRange(Fraction num) {
        coefficient = num;
    }

    /**
     * Returns the coefficient object itself, so a caller that changes it, as negate does on its
     * results, changes this node's power.
     */
    @Override
    public Fraction getFraction() {
        return coefficient;
    }

    /**
     * Combines this node with other as factors of a product; a null result means other was
     * absorbed into this node, which changed in place. When other is about 1 or this is about 0,
     * this node decides, and its exact value from negate is returned. Otherwise an exact value for
     * this node is combined with other. Failing that, a trig other is reduced, like functions sum
     * their powers, and tg·ctg with one argument and power gives 1; anything else becomes a
     * Multiplication node.
     */
    @Override
    public MathNode add(MathNode other) {
        // When isTrivialWrapper holds, other is returned unchanged before any value is read.
        if (ExprUtils.isTrivialWrapper(other)) {
            return other;
        }
        // Both values are computed here, with this node's value raised to its power; when other is
        // about 1 or this is about 0, control goes to the final else.
        if (!MathUtils.nearlyEquals(other.getValue(), 1.0) && !MathUtils.nearlyEquals(getValue(), 0.0)) {
            // If this is 1 or other is 0, other decides the result. A trig other is reduced to its
            // exact value when one exists. Zero is asked of other itself, as the other terms' add
            // does: a small number such as 1/1562500000 is not zero.
            if (MathUtils.nearlyEquals(getValue(), 1.0) || other.isZero()) {
                if (other instanceof TrigFunction) {
                    MathNode negativeExpr = other.negate();
                    if (negativeExpr != null) {
                        return negativeExpr;
                    }
                }
                return other;
            } else {
                // When this node has an exact value, that value takes over and is combined with
                // other; if that call absorbs other and returns null, the exact value itself is
                // returned.
                MathNode negativeExpr = negate();
                if (negativeExpr != null) {
                    MathNode temp = negativeExpr.add(other);
                    return (temp != null) ? temp : negativeExpr;
                } else if (other instanceof TrigFunction) {
                    TrigFunction trigOther = (TrigFunction) other;
                    // other's exact value, when it has one, is combined with this node by a
                    // recursive add.
                    negativeExpr = trigOther.negate();
                    if (negativeExpr != null) {
                        return add(negativeExpr);
                    } else if (isSameFunction(trigOther)) {
                        // Like functions: sin²x · sin x adds the powers 2 + 1 into this node's
                        // coefficient, and null reports that other was absorbed.
                        coefficient.add(trigOther.getFraction());
                        return null;
                    } else if (hasSameArgument(trigOther) && coefficient.equals(trigOther.getFraction())) {
                        if ((kind == TrigKind.Ctg && trigOther.getKind() == TrigKind.Tg) || (kind == TrigKind.Tg
                                && trigOther.getKind() == TrigKind.Ctg)) {
                            // tgᵖ·ctgᵖ of the same argument is 1 for any equal power p.
                            return new FractionExpression(1);
                        }
                    }
                    // Two trig factors that do not combine become the terms of a new product.
                    CompositeExpression mExpr = new CompositeExpression(this, CompositeExpression.Operator.Multiplication);
                    mExpr.addTerm(other);
                    return mExpr;
                }
            }
        } else {
            // other is about 1 or this is about 0: the result is this node's exact value, or null
            // when the table has none.
            return negate();
        }

        // Reached only when this node has no exact value and other is not a TrigFunction.
        MathNode mExpr = null;

        if (other instanceof PiTerm || other instanceof Symbol) {
            // π and symbols are asked to combine themselves with this node instead.
            mExpr = other.add(this); // commutativity property
            // A result of other itself keeps other, and a result of this node becomes null; any
            // other result is returned as it is.
            if (mExpr == other || mExpr == this) {
                mExpr = (mExpr == other) ? other : null;
            }
        } else if (other instanceof FractionExpression) {
            // A number factor is kept beside this node in a new product rather than folded into
            // the power.
            CompositeExpression product = new CompositeExpression(this, CompositeExpression.Operator.Multiplication);
            product.addTerm(other);
            mExpr = product;
        } else if (other instanceof CompositeExpression) {
            // The powers differ and other's fraction is not about 1, so nothing merges and a new
            // product is built. In the other case, other itself is modified and returned.
            if (!coefficient.equals(other.getFraction()) && !MathUtils.nearlyEquals(other.getFraction().toDouble(), 1.0)) {
                CompositeExpression product = new CompositeExpression(this, CompositeExpression.Operator.Multiplication);
                product.addTerm(other);
                mExpr = product;
            } else {
                // other is mutated and returned, so the caller's node gains this node as a factor.
                mExpr = other;
                // A product simply gains a copy of this node as one more factor, and reset then
                // simplifies it.
                if (((CompositeExpression) mExpr).getOperator() == CompositeExpression.Operator.Multiplication) {
                    ((CompositeExpression) mExpr).addTerm(clone());
                    ((CompositeExpression) mExpr).reset();
                } else if (((CompositeExpression) mExpr).getOperator() == CompositeExpression.Operator.Division) {
                    // A quotient with no terms gets a copy of this node as its only term and is
                    // returned at once.
                    if (((CompositeExpression) mExpr).getTermCount() == 0) {
                        ((CompositeExpression) mExpr).addTerm(this.clone());
                        ((CompositeExpression) mExpr).reset();
                        return mExpr;
                    }
                    // Otherwise only term 0 is combined with a copy of this node; the other terms
                    // are left unchanged.
                    MathNode term = ((CompositeExpression) mExpr).getTerm(0);
                    MathNode temp = term.add(this.clone());
                    if (temp != null) {
                        // The combined term is written back only when its value is not near 1.
                        // When the old term was not near 1, a result that is the old term itself
                        // is also not written. A null result means the term absorbed the copy in
                        // place.
                        if (MathUtils.nearlyEquals(term.getValue(), 1.0)) {
                            if (!MathUtils.nearlyEquals(temp.getValue(), 1.0)) {
                                ((CompositeExpression) mExpr).getTerms().set(0, temp);
                            }
                        } else if (!MathUtils.nearlyEquals(temp.getValue(), 1.0) && temp != term) {
                            ((CompositeExpression) mExpr).getTerms().set(0, temp);
                        }
                    }
                    ((CompositeExpression) mExpr).reset();
                } else {
                    // Any other operator, such as Addition, has every term combined with its own
                    // copy of this node, spreading the factor over all terms under the same
                    // write-back rules.
                    MathNode temp;
                    MathNode term;
                    for (int i = 0; i < ((CompositeExpression) mExpr).getTermCount(); i++) {
                        term = ((CompositeExpression) mExpr).getTerm(i);
                        // A fresh clone for each term keeps the terms from sharing one node.
                        temp = term.add(this.clone());
                        if (temp != null) {
                            if (MathUtils.nearlyEquals(term.getValue(), 1.0)) {
                                if (!MathUtils.nearlyEquals(temp.getValue(), 1.0)) {
                                    ((CompositeExpression) mExpr).getTerms().set(i, temp);
                                }
                            } else if (!MathUtils.nearlyEquals(temp.getValue(), 1.0) && temp != term) {
                                ((CompositeExpression) mExpr).getTerms().set(i, temp);
                            }
                        }
                    }
                    ((CompositeExpression) mExpr).reset();
                }
            }
        }
        // Null here also covers an other of any type not handled above.
        return mExpr;
    }

    /**
     * Scales the power, not the value: a power of 1/2 multiplied by 4 becomes 4/2, simplified to
     * 2. Null is returned because the change is made in place.
     */
    @Override
    public MathNode multiply(Fraction newCoeff) {
        coefficient.multiply(newCoeff);
        coefficient.simplify();
        return null;
    }

    /**
     * Another trig node is paired with this one in an Addition node, with expr first. Anything
     * else is handed to expr.divide with this node as its argument, so the work happens on expr's
     * side.
     */
    @Override
    public MathNode divide(MathNode expr) {
        if (expr instanceof TrigFunction) {
            CompositeExpression c = new CompositeExpression(expr, CompositeExpression.Operator.Addition);
            c.addTerm(this);
            return c;
        }
        return expr.divide(this);
    }

    /**
     * Builds the display tokens: the function name, then the argument, with parentheses unless
     * CompositeExpression reports it can go without them, then an outer pair when the power's
     * numerator is not 1, then the power tags. Example: sin of a sum with power 2 gives (, sin, (,
     * the sum's tokens, ), ), followed by what addPowerTags adds. With asText set, the only token
     * is the formatted value.
     */
    @Override
    public ArrayList getChildren() {
        ArrayList<String> elems = new ArrayList<>();
        if (!asText) {
            switch (kind) {
                case Sin:
                    elems.add(ExprTags.sinName);
                    break;
                case Cos:
                    elems.add(ExprTags.cosName);
                    break;
                case Tg:
                    elems.add(ExprTags.tgName);
                    break;
                case Ctg:
                    elems.add(ExprTags.ctgName);
                    break;
                default:
                    break;
            }
            // A root argument (an angle shown in degrees as a decimal) is shown in radians as the
            // other arguments are: 45.2398 gives 226199/900000π.
            MathNode shown = argument.isRoot()
                    ? degreesToRadians(FractionExpression.fromDouble(MathUtils.radiansToDegrees(argument.getValue()))) : argument;
            // Tokens come from the converted node when the argument is a root, so the displayed
            // form can differ from the argument's own tokens.
            ArrayList<String> temp = shown.getChildren();
            if (CompositeExpression.isSafeWithoutParens(shown)) {
                // ensureCapacity only reserves room ahead of addAll; the unwrapped branch adds no
                // parentheses.
                elems.ensureCapacity(temp.size());
                elems.addAll(temp);
            } else {
                elems.ensureCapacity(temp.size() + 2);
                elems.add("(");
                elems.addAll(temp);
                elems.add(")");
            }
            // Only the numerator is tested: a power of 1/2 or 1/3 gets no outer parentheses, while
            // a power of 2 or −1 does.
            if (coefficient.getNumerator() != 1) {
                elems.add(0, "(");
                elems.add(")");
            }
            ExprTags.addPowerTags(this, elems);
        } else {
            elems.add(toString());
        }

        // Colour tags go around every token, including the numeric-text form.
        if (label != null) {
            ExprTags.addColorTags(label, elems);
        }
        return elems;
    }

    /**
     * Only sets asText; isRoot reads back the same flag, and getChildren tests that flag on an
     * argument.
     */
    @Override
    public void setEditable(boolean editable) {
        asText = editable;
    }

    @Override
    public boolean isRoot() {
        return asText;
    }

    /**
     * Always returns 1.0, whatever the argument or power; the numeric value comes from getValue.
     */
    @Override
    public double evaluate() {
        return 1.0;
    }

    /**
     * Returns the numeric value through MathUtils.format, not the symbolic form; getChildren uses
     * it when asText is set.
     */
    @Override
    public String toString() {
        return MathUtils.format(this.getValue());
    }

    /**
     * Reported as not a number, even when the argument is a constant.
     */
    @Override
    public boolean isNumber() {
        return false;
    }

    /**
     * A node counts as zero when its numeric value is near 0.
     */
    @Override
    public boolean isZero() {
        // Decided from getValue, so the power is included, not just the bare function value.
        return MathUtils.nearlyEquals(this.getValue(), 0);
    }

    /**
     * Returns this node unchanged; the argument is not searched for varName.
     */
    @Override
    public MathNode substitute(String varName, MathNode mExpr) {
        return this;
    }

    /**
     * Stores the given colour as label for getChildren's colour tags; the argument is not visited.
     */
    @Override
    public void accept(PlotColor visitor) {
        label = visitor;
    }
}
