package geometry2;

import solver.IntersectionSolver;

import geometry.Equation;
import geometry.ProportionalTerm;

import math.CompositeExpression;
import math.ExprUtils;
import math.Fraction;
import math.MathNode;
import math.MathUtils;
import math.Symbol;

/**
 * Performs fundamental geometric computations such as distances and line relationships.
 * These helpers operate on {@link math.MathNode} expressions to support symbolic
 * geometry reasoning.
 */
public class GeometryCalculator {
    /**
     * Builds the distance of point {@code (a, b)} from the line with
     * coefficients {@code c}, {@code x} and free term {@code y}.
     */
    public MathNode computeAngleBisector(MathNode a, MathNode b, MathNode c,
            MathNode x, MathNode y) {
        // Builds |c*a + x*b + y| / sqrt(c^2 + x^2): the numerator is negated when negative and the
        // denominator is the sum of squares raised to 1/2.
        MathNode first = CompositeExpression.product(c, a);
        MathNode second = CompositeExpression.product(x, b);
        MathNode sum = CompositeExpression.addThree(first, second, y);
        MathNode expression = sum;
        // The sign check uses the numeric value, so all inputs must evaluate to numbers.
        if (MathUtils.less(sum.getValue(), 0.0)) {
            expression = CompositeExpression.negate(sum);
        }
        CompositeExpression tail = new CompositeExpression(
                CompositeExpression.power(c, new Fraction(2L)),
                CompositeExpression.Operator.Addition);
        tail.addTerm(CompositeExpression.power(x, new Fraction(2L)));
        tail.reset();
        tail.multiply(new Fraction(1L, 2L));
        return CompositeExpression.quotient(expression, tail);
    }

    /**
     * Builds the distance between two parallel lines with coefficients
     * {@code a}, {@code b} and free terms {@code c}, {@code d}.
     */
    public MathNode computeSumPoint(MathNode a, MathNode b, MathNode c, MathNode d) {
        // Builds |c - d| / sqrt(a^2 + b^2); for example c = 5, d = 1, a = 3, b = 4 gives 4 / 5.
        MathNode first = CompositeExpression.subtract(c, d);
        MathNode expression = first;
        if (MathUtils.less(first.getValue(), 0.0)) {
            expression = CompositeExpression.negate(first);
        }
        CompositeExpression tail = new CompositeExpression(
                CompositeExpression.power(a, new Fraction(2L)),
                CompositeExpression.Operator.Addition);
        tail.addTerm(CompositeExpression.power(b, new Fraction(2L)));
        tail.reset();
        tail.multiply(new Fraction(1L, 2L));
        return CompositeExpression.quotient(expression, tail);
    }

    /**
     * Checks whether the provided line contains the x variable.
     */
    public boolean isXCoordinateValid(Equation f) {
        // An undefined equation or a null line yields false rather than an exception.
        if (isDefined(f)) {
            MathNode difference = CompositeExpression.subtract(f.getLhs(), f.getRhs());
            return ExprUtils.containsVariable(difference, "x");
        }
        return false;
    }

    /**
     * Checks whether the provided line contains the y variable.
     */
    public boolean isYCoordinateValid(Equation f) {
        if (isDefined(f)) {
            MathNode difference = CompositeExpression.subtract(f.getLhs(), f.getRhs());
            return ExprUtils.containsVariable(difference, "y");
        }
        return false;
    }

    /**
     * Checks that the line equation exists and has both sides.
     */
    public boolean isDefined(Equation f) {
        return f != null && f.hasBothSides();
    }

    /**
     * Indicates whether two line equations represent the same line.
     */
    public boolean areIntersecting(Equation firstLine, Equation secondLine) {
        // Returns true when the two lines coincide; undefined lines give false.
        if (isDefined(firstLine) && isDefined(secondLine)) {
            MathNode first = CompositeExpression.subtract(firstLine.getLhs(), firstLine.getRhs());
            MathNode second = CompositeExpression.subtract(secondLine.getLhs(), secondLine.getRhs());
            MathNode difference = CompositeExpression.subtract(first, second);
            MathNode sum = CompositeExpression.sum(first, second);
            // If the difference or sum of the two normalized forms is simple, the lines are equal
            // up to sign.
            if (difference.isZero() || sum.isZero()) {
                return true;
            }
            // Otherwise the lines coincide when their x/y forms are proportional, e.g. 2x+2y-2 and
            // x+y-1.
            ProportionalTerm firstTerm = new ProportionalTerm(first, new Symbol("x"),
                    new Symbol("y"));
            firstTerm.recalculate(false);
            ProportionalTerm secondTerm = new ProportionalTerm(second, new Symbol("x"),
                    new Symbol("y"));
            secondTerm.recalculate(false);
            return firstTerm.isProportionalTo(secondTerm);
        }
        return false;
    }

    /**
     * Cross-multiplication avoids dividing by a zero component; e.g. (1,2) and (2,4) give 4 and 4.
     */
    public boolean isParallelByCoordinates(double x1, double y1, double x2, double y2) {
        return MathUtils.nearlyEquals(x1 * y2, x2 * y1);
    }

    /**
     * Checks whether two line equations are parallel.
     */
    public boolean areLinesParallel(Equation firstLine, Equation secondLine) {
        // Solvers receive clones so solving does not change the caller's equations.
        IntersectionSolver firstSolver = new IntersectionSolver(firstLine.clone(), null, null);
        firstSolver.solve();
        IntersectionSolver secondSolver = new IntersectionSolver(secondLine.clone(), null, null);
        secondSolver.solve();
        return isParallelByPoints(firstSolver.getFirst(), firstSolver.getSecond(), secondSolver.getFirst(),
                secondSolver.getSecond());
    }

    /**
     * Checks parallelism using the values solved out of the two line equations.
     */
    public boolean isParallelByPoints(MathNode firstY, MathNode firstX, MathNode secondY, MathNode secondX) {
        return isParallelByCoordinates(firstY.getValue(), firstX.getValue(), secondY.getValue(), secondX.getValue());
    }

    public boolean isPerpendicularByCoordinates(double x1, double y1, double x2, double y2) {
        // Zero dot product: x1*x2 + y1*y2 = 0, e.g. (1,2) and (-2,1).
        return MathUtils.nearlyEquals(x1 * x2, -y1 * y2);
    }

    /**
     * Checks perpendicularity based on the dot product of direction vectors.
     */
    public boolean areLinesPerpendicular(Equation firstLine, Equation secondLine) {
        IntersectionSolver firstSolver = new IntersectionSolver(firstLine.clone(), null, null);
        firstSolver.solve();
        IntersectionSolver secondSolver = new IntersectionSolver(secondLine.clone(), null, null);
        secondSolver.solve();
        return isPerpendicularByPoints(firstSolver.getFirst(), firstSolver.getSecond(), secondSolver.getFirst(),
                secondSolver.getSecond());
    }

    public boolean isPerpendicularByPoints(MathNode firstY, MathNode firstX, MathNode secondY, MathNode secondX) {
        return isPerpendicularByCoordinates(firstY.getValue(), firstX.getValue(), secondY.getValue(), secondX.getValue());
    }

    /**
     * Determines whether the supplied point lies on the given line.
     */
    public boolean isPointOnLine(Equation line, MathNode x, MathNode y) {
        // A null or one-sided line never contains a point.
        if (line == null || !line.hasBothSides()) return false;
        // Both sides and the coordinates are cloned because substitution may change the nodes in
        // place.
        MathNode left = line.getLhs().clone();
        MathNode right = line.getRhs().clone();

        MathNode leftSubs = left.substitute("x", x.clone())
                .substitute("y", y.clone());
        leftSubs.reset();

        MathNode rightSubs = right.substitute("x", x.clone())
                .substitute("y", y.clone());
        rightSubs.reset();

        return MathUtils.nearlyEquals(leftSubs.getValue(), rightSubs.getValue());
    }

    /**
     * Checks whether two pairs of coordinates represent the same point.
     */
    public boolean isSamePoint(double x1, double y1, double x2, double y2) {
        // Both coordinates are compared with a tolerance rather than exact equality.
        return MathUtils.nearlyEquals(x1, x2) && MathUtils.nearlyEquals(y1, y2);
    }
}
