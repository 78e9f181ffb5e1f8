/*
 * Runs checks on values entered in a geometry sheet and records each failure as an Error
 * diagnostic with a localized message. Geometric tests are delegated to GeometryCalculator, while
 * the two line-incidence checks over stored points read them by index from a LineGeometrySolver.
 * Most checks pass silently while input is incomplete: a null coordinate or an equation lacking a
 * side. validateDistanceFromLine and validateLinearFunction return true on success, whereas
 * validateCollinearPoints and validateDistinctPoint return true when they added an error.
 */
package geometry2;

import app.formula.Diagnostic;
import app.formula.Diagnostics;

import solver.IntersectionSolver;

import geometry.Equation;
import geometry.LineGeometrySolver;
import geometry.SolutionChecker;

import math.MathNode;
import math.MathUtils;
import math.Range;

import i18n.Messages;

/**
 * Executes additional validation of data inserted in geometry sheets.
 */
public class ConstructionValidator {
    /**
     * Supplies stored point coordinates by index for validateLineHasNoInvalidPoint and
     * validateLineContainsPoint.
     */
    private final LineGeometrySolver pointSource;
    /**
     * Does the arithmetic for distance, parallel, perpendicular, incidence and same-point tests.
     */
    private final GeometryCalculator calculator;

    public ConstructionValidator(LineGeometrySolver pointSource, GeometryCalculator calculator) {
        this.pointSource = pointSource;
        this.calculator = calculator;
    }

    /**
     * Confirms the given point lies at the expected distance from the supplied line.
     *
     * @param diagnostics diagnostics collector
     * @param distance    distance expression to validate (may be {@code null})
     * @param a           first coordinate of the point
     * @param b           second coordinate of the point
     * @param line        line used as distance reference
     * @return {@code true} when distance check succeeds
     */
    public boolean validateDistanceFromLine(Diagnostics diagnostics, MathNode distance, MathNode a, MathNode b, Equation line) {
        // Missing input counts as passing, so a partly filled sheet adds no error.
        if (distance == null || a == null || b == null || !line.hasBothSides()) {
            return true;
        }
        // The solver is built from the line alone; if its result is not valid, the distance goes
        // unchecked and true is returned.
        IntersectionSolver solver = new IntersectionSolver(line, null, null);
        solver.solve();
        if (solver.isValid()) {
            // Expected value comes from computeAngleBisector applied to the point (a, b) and the
            // three values the solver extracted, and is compared with the entered distance using
            // the tolerance of MathUtils.nearlyEquals.
            MathNode expected = calculator.computeAngleBisector(a, b, solver.getFirst(), solver.getSecond(), solver.getThird());
            if (!MathUtils.nearlyEquals(distance.getValue(), expected.getValue())) {
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Punkt nie leży w podanej odległości od prostej")));
                return false;
            }
        }
        return true;
    }

    /**
     * Validates a linear function against exercise specific constraints.
     */
    public boolean validateLinearFunction(Diagnostics diagnostics, Equation function) {
        // An incomplete equation passes; otherwise SolutionChecker decides, and a failure adds one
        // error.
        if (!function.hasBothSides()) {
            return true;
        }
        SolutionChecker checker = new SolutionChecker(function);
        if (!checker.isSolutionValid()) {
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Niepoprawny wzór funkcji liniowej")));
            return false;
        }
        return true;
    }

    /**
     * Validates that three points are not collinear.
     */
    public boolean validateCollinearPoints(Diagnostics diagnostics, MathNode a, MathNode b, MathNode c,
            MathNode d, MathNode e, MathNode f) {
        // Any missing coordinate returns false with no diagnostic, the same result as for
        // non-collinear points.
        if (a == null || b == null || c == null || d == null || e == null || f == null) {
            return false;
        }
        // Points are (a, b), (c, d) and (e, f); vertical1 and vertical2 flag the first and third
        // points sharing the middle point's x.
        boolean vertical1 = MathUtils.nearlyEquals(c.getValue(), a.getValue());
        boolean vertical2 = MathUtils.nearlyEquals(c.getValue(), e.getValue());
        // If all three share an x they are flagged; if only one end does, they count as collinear
        // just when its y equals the middle y; otherwise slopes from the middle point are
        // compared, e.g. (0,0), (1,1), (2,2) gives (1-0)/(1-0) = 1 and (1-2)/(1-2) = 1.
        boolean degenerate =
                (vertical1 && vertical2)
                        || (vertical1
                        ? MathUtils.nearlyEquals(d.getValue(), b.getValue())
                        : (vertical2 ? MathUtils.nearlyEquals(d.getValue(), f.getValue())
                        : MathUtils.nearlyEquals((d.getValue() - b.getValue()) / (c.getValue() - a.getValue()),
                        (d.getValue() - f.getValue()) / (c.getValue() - e.getValue()))));
        if (degenerate) {
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Trzy punkty nie mogą być współliniowe")));
            // True here means an error was added; false means none was.
            return true;
        }
        return false;
    }

    /**
     * Validates that distinct points are not duplicated.
     */
    public boolean validateDistinctPoint(Diagnostics diagnostics, MathNode x1, MathNode y1, MathNode x2, MathNode y2) {
        // Null coordinates skip the test; true signals that a duplicate-point error was added.
        if (x1 != null && y1 != null && x2 != null && y2 != null
                && calculator.isSamePoint(x1.getValue(), y1.getValue(), x2.getValue(), y2.getValue())) {
            diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Punkt nie może mieć takich samych współrzędnych jak wcześniej wprowadzony")));
            return true;
        }
        return false;
    }

    /**
     * Sets the lower bound of the range from the distances between the given coordinates.
     *
     * @return {@code false} when the bound was changed
     */
    public boolean adjustSegmentLengths(Range range, MathNode a, MathNode b, MathNode c,
                                        MathNode d, MathNode e, MathNode f) {
        // Starts true and becomes false as soon as any step below modifies the range.
        boolean adjusted = true;
        // A non-positive value first resets the lower bound to 0 and sets the lower flag to true.
        if (MathUtils.lessOrEqual(range.getValue(), 0.0)) {
            range.setLowerBound(0.0);
            range.setLowerSet(true);
            adjusted = false;
        }
        // Each pair raises the bound only when both the current value and the current bound are
        // below the gap; e.g. a = 1, c = 4 gives 3, and with value 2 and bound 0 the bound becomes
        // 3 and the flag false.
        if (a != null && c != null) {
            double diff = Math.abs(c.getValue() - a.getValue());
            if (MathUtils.less(range.getValue(), diff) && MathUtils.less(range.getLowerBound(), diff)) {
                range.setLowerBound(diff);
                range.setLowerSet(false);
                adjusted = false;
            }
        }
        if (b != null && d != null) {
            double diff = Math.abs(d.getValue() - b.getValue());
            if (MathUtils.less(range.getValue(), diff) && MathUtils.less(range.getLowerBound(), diff)) {
                range.setLowerBound(diff);
                range.setLowerSet(false);
                adjusted = false;
            }
        }
        // Remaining gaps are doubled: a = 1, e = 5 gives 8, which replaces a bound of 3; later
        // checks compare against the raised bound, so the largest qualifying gap is kept.
        if (a != null && e != null) {
            double diff = Math.abs(e.getValue() - a.getValue()) * 2.0;
            if (MathUtils.less(range.getValue(), diff) && MathUtils.less(range.getLowerBound(), diff)) {
                range.setLowerBound(diff);
                range.setLowerSet(false);
                adjusted = false;
            }
        }
        if (b != null && f != null) {
            double diff = Math.abs(f.getValue() - b.getValue()) * 2.0;
            if (MathUtils.less(range.getValue(), diff) && MathUtils.less(range.getLowerBound(), diff)) {
                range.setLowerBound(diff);
                range.setLowerSet(false);
                adjusted = false;
            }
        }
        if (c != null && e != null) {
            double diff = Math.abs(e.getValue() - c.getValue()) * 2.0;
            if (MathUtils.less(range.getValue(), diff) && MathUtils.less(range.getLowerBound(), diff)) {
                range.setLowerBound(diff);
                range.setLowerSet(false);
                adjusted = false;
            }
        }
        if (d != null && f != null) {
            double diff = Math.abs(f.getValue() - d.getValue()) * 2.0;
            if (MathUtils.less(range.getValue(), diff) && MathUtils.less(range.getLowerBound(), diff)) {
                range.setLowerBound(diff);
                range.setLowerSet(false);
                adjusted = false;
            }
        }
        return adjusted;
    }

    /**
     * Ensures the line does not contain any of the invalid reference points.
     */
    public void validateLineHasNoInvalidPoint(Diagnostics diagnostics, Equation line, int... indexes) {
        // An incomplete line is not checked. Each index is looked up in pointSource, points
        // without both values are skipped, and the first point found on the line adds a single
        // error and ends the loop.
        if (!line.hasBothSides()) {
            return;
        }
        for (int index : indexes) {
            if (pointSource.hasBothValues(index)
                    && calculator.isPointOnLine(line, pointSource.getFirstLineValue(index), pointSource.getSecondLineValue(index))) {
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Prosta zawiera niewłaściwy punkt")));
                return;
            }
        }
    }

    /**
     * Ensures the line is incident with all provided reference points.
     */
    public void validateLineContainsPoint(Diagnostics diagnostics, Equation line, int... indexes) {
        // The reverse rule: the first stored point not on the line adds one error; with no indexes
        // nothing is checked.
        if (!line.hasBothSides()) {
            return;
        }
        for (int index : indexes) {
            if (pointSource.hasBothValues(index)
                    && !calculator.isPointOnLine(line, pointSource.getFirstLineValue(index), pointSource.getSecondLineValue(index))) {
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Prosta nie zawiera wprowadzonego punktu")));
                return;
            }
        }
    }

    /**
     * Validates that the line is not parallel to the other supplied line.
     */
    public void validateLineNotParallel(Diagnostics diagnostics, Equation line, Equation... others) {
        // Incomplete reference lines are skipped; the first parallel one produces the only error.
        if (!line.hasBothSides()) {
            return;
        }
        for (Equation reference : others) {
            if (reference.hasBothSides() && calculator.areLinesParallel(line, reference)) {
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Prosta jest równoległa do wprowadzonej prostej")));
                return;
            }
        }
    }

    /**
     * Validates that the line is parallel to the supplied line.
     */
    public void validateLineParallel(Diagnostics diagnostics, Equation line, Equation... others) {
        // Every complete reference must be parallel; the first that is not adds one error and
        // stops the loop.
        if (!line.hasBothSides()) {
            return;
        }
        for (Equation reference : others) {
            if (reference.hasBothSides() && !calculator.areLinesParallel(line, reference)) {
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Prosta nie jest równoległa do wprowadzonej prostej")));
                return;
            }
        }
    }

    /**
     * Validates that the line is perpendicular to the supplied line.
     */
    public void validateLinePerpendicular(Diagnostics diagnostics, Equation line, Equation... others) {
        // Perpendicularity comes from areLinesPerpendicular for each complete reference; the loop
        // stops at the first failure.
        if (!line.hasBothSides()) {
            return;
        }
        for (Equation reference : others) {
            if (reference.hasBothSides() && !calculator.areLinesPerpendicular(line, reference)) {
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Prosta nie jest prostopadła do wprowadzonej prostej")));
                return;
            }
        }
    }

    /**
     * Validates that the point is not incident with any of the supplied lines.
     */
    public void validatePointNotOnLine(Diagnostics diagnostics, MathNode x, MathNode y, Equation... lines) {
        // A missing coordinate skips the check; the first complete line through (x, y) adds one
        // error.
        if (x == null || y == null) {
            return;
        }
        for (Equation reference : lines) {
            if (reference.hasBothSides() && calculator.isPointOnLine(reference, x, y)) {
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Punkt zawiera się w niewłaściwej prostej")));
                return;
            }
        }
    }

    /**
     * Validates that the point lies on one of the supplied lines.
     */
    public void validatePointOnLine(Diagnostics diagnostics, MathNode x, MathNode y, Equation... lines) {
        // The point must lie on every complete line given, not just one; the first line missing it
        // adds one error.
        if (x == null || y == null) {
            return;
        }
        for (Equation reference : lines) {
            if (reference.hasBothSides() && !calculator.isPointOnLine(reference, x, y)) {
                diagnostics.add(new Diagnostic(Diagnostic.Severity.Error, Messages.get("Punkt nie należy do prostej")));
                return;
            }
        }
    }
}
