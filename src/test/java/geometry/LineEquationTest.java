/*
 * Checks the line-equation sheet in its three input forms: coefficients of y = ax + b,
 * coefficients of Ax + By + C = 0, or two points typed as x and y cells. Each entry is parsed and
 * evaluated in turn. Derived cells, the steps for a form and the last lines of built sections are
 * then read back. The tests also cover vertical, horizontal and degenerate cases, where cells stay
 * empty or an entry is refused.
 */
package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.expr.NoSolutionResult;
import app.formula.CalcSheetBase;
import app.formula.Diagnostics;
import math.ExpressionParser;
import math.LineList;
import math.MathNode;

/** The line equation screens: a line from typed coefficients or two typed points. */
@RunWith(RobolectricTestRunner.class)
public class LineEquationTest {

    /**
     * Tokens are split on single spaces, so a negative entry is written "- 1"; the returned
     * Diagnostics is null when the entry is accepted.
     */
    private static Diagnostics type(CalcSheetBase sheet, GeometryQuantity cell, String tokens) {
        return sheet.evaluate(cell.ordinal(), new ExpressionParser(tokens.split(" ")).parse(sheet.hasCalculations()));
    }

    private static double value(CalcSheetBase sheet, GeometryQuantity cell) {
        MathNode node = sheet.getCellValue(cell.ordinal());
        assertNotNull(cell + " not derived", node);
        return node.getValue();
    }

    /**
     * Checks slope a and intercept b of y = ax + b.
     */
    private static void assertLine(CalcSheetBase sheet, double a, double b) {
        assertEquals(a, value(sheet, GeometryQuantity.CoefficientA), 1e-12);
        assertEquals(b, value(sheet, GeometryQuantity.CoefficientB), 1e-12);
    }

    @Test
    public void slopeInterceptFormGivesGeneralFormRootAndValue() {
        LineEquation sheet = new LineEquation(LineEquation.LineForm.SlopeIntercept);
        assertNull(type(sheet, GeometryQuantity.CoefficientA, "2"));
        assertNull(type(sheet, GeometryQuantity.CoefficientB, "3"));
        // y = 2x + 3 is 2x - y + 3 = 0
        assertEquals(2, value(sheet, GeometryQuantity.CoefficientGeneralA), 1e-12);
        assertEquals(-1, value(sheet, GeometryQuantity.CoefficientGeneralB), 1e-12);
        assertEquals(3, value(sheet, GeometryQuantity.CoefficientGeneralC), 1e-12);
        // the root -3/2 stays a fraction
        MathNode root = sheet.getCellValue(GeometryQuantity.Root0.ordinal());
        assertEquals(-1.5, root.getValue(), 1e-12);
        // The root must appear as an exact fraction tag in the rendered tokens, not only as a
        // decimal value.
        assertTrue(String.join("", root.toStrings()).contains("<fraction>"));

        // With x = 1 the line gives y = 2 · 1 + 3 = 5.
        type(sheet, GeometryQuantity.PointX, "1");
        assertEquals(5, value(sheet, GeometryQuantity.PointY), 1e-12);
    }

    @Test
    public void generalFormGivesSlopeIntercept() {
        LineEquation sheet = new LineEquation(LineEquation.LineForm.General);
        type(sheet, GeometryQuantity.CoefficientGeneralA, "2");
        type(sheet, GeometryQuantity.CoefficientGeneralB, "- 1");
        type(sheet, GeometryQuantity.CoefficientGeneralC, "3");
        // 2x − y + 3 = 0 solved for y gives y = 2x + 3, so a = 2 and b = 3.
        assertLine(sheet, 2, 3);
        assertTrue(sheet.getCalculations(LineEquation.LineForm.SlopeIntercept.getCode()).size() > 0);
    }

    @Test
    public void lineThroughTwoTypedPoints() {
        LineEquation sheet = new LineEquation(LineEquation.LineForm.TwoPoints);
        type(sheet, GeometryQuantity.PointAX, "1");
        type(sheet, GeometryQuantity.PointAY, "5");
        type(sheet, GeometryQuantity.PointBX, "3");
        type(sheet, GeometryQuantity.PointBY, "9");
        // Through (1, 5) and (3, 9) the slope is (9 − 5) / (3 − 1) = 2 and the intercept is 5 − 2
        // · 1 = 3.
        assertLine(sheet, 2, 3);
        assertTrue(sheet.getCalculations(LineEquation.LineForm.SlopeIntercept.getCode()).size() > 0);
    }

    /** The last line of a section, its tokens joined; colour tags are left out. */
    private static String result(LineList section) {
        assertTrue(section.size() > 0);
        // The pattern removes each opening colour tag with its optional minus sign and digits, and
        // each closing colour tag; four backslashes in the Java string match one literal
        // backslash.
        return String.join("", section.getItem(section.size() - 1).getParts())
                .replaceAll("<color><colorN>-?\\d+<\\\\colorN>|<\\\\color>", "");
    }

    @Test
    public void distanceAndMidpointOfTwoTypedPoints() {
        LineEquation sheet = new LineEquation(LineEquation.LineForm.TwoPoints);
        type(sheet, GeometryQuantity.PointAX, "0");
        type(sheet, GeometryQuantity.PointAY, "0");
        type(sheet, GeometryQuantity.PointBX, "3");
        type(sheet, GeometryQuantity.PointBY, "4");
        // √(3² + 4²) = 5, and the midpoint (3/2, 4/2) keeps its x as a fraction tag while its y
        // reduces to 2.
        assertEquals("d = 5", result(sheet.buildDistanceBetweenPoints()));
        assertEquals("S = (<fraction><counter>3<\\counter><denominator>2<\\denominator><\\fraction>;  2)",
                result(sheet.buildMidpoint()));
    }

    @Test
    public void distanceOfAPointFromTheLineAndParallelThroughIt() {
        LineEquation sheet = new LineEquation(LineEquation.LineForm.SlopeIntercept);
        type(sheet, GeometryQuantity.CoefficientA, "2");
        type(sheet, GeometryQuantity.CoefficientB, "3");
        // A(1, 1) feeds both sections built below; the parallel through it gets b = 1 − 2 · 1 =
        // −1.
        type(sheet, GeometryQuantity.PointAX, "1");
        type(sheet, GeometryQuantity.PointAY, "1");
        // |2 - 1 + 3| / √5 = 4√5 / 5
        assertEquals("d = <fraction><counter>4<\\counter><denominator>5<\\denominator><\\fraction><sqrt>5<\\sqrt>",
                result(sheet.buildPointToLineDistance()));
        // the parallel through A(1, 1) keeps the slope 2
        assertEquals("y = 2x-1", result(sheet.buildPointAInfo()));
    }

    @Test
    public void verticalLinesHaveNoSlope() {
        // two points with the same x: x - 1 = 0
        LineEquation sheet = new LineEquation(LineEquation.LineForm.TwoPoints);
        type(sheet, GeometryQuantity.PointAX, "1");
        type(sheet, GeometryQuantity.PointAY, "5");
        type(sheet, GeometryQuantity.PointBX, "1");
        type(sheet, GeometryQuantity.PointBY, "9");
        // The points share x, so no slope a is derived, while the general form keeps B = 0 and its
        // root is x = 1.
        assertNull(sheet.getCellValue(GeometryQuantity.CoefficientA.ordinal()));
        assertEquals(0, value(sheet, GeometryQuantity.CoefficientGeneralB), 1e-12);
        assertEquals(1, value(sheet, GeometryQuantity.Root0), 1e-12);

        // 2x + 4 = 0 crosses the x axis at -2
        sheet = new LineEquation(LineEquation.LineForm.General);
        type(sheet, GeometryQuantity.CoefficientGeneralA, "2");
        type(sheet, GeometryQuantity.CoefficientGeneralB, "0");
        type(sheet, GeometryQuantity.CoefficientGeneralC, "4");
        // With B = 0 the slope cell stays empty, and 2x + 4 = 0 gives x = −4 / 2 = −2.
        assertNull(sheet.getCellValue(GeometryQuantity.CoefficientA.ordinal()));
        assertEquals(-2, value(sheet, GeometryQuantity.Root0), 1e-12);
    }

    @Test
    public void horizontalLinesHaveNoRootOrEveryRoot() {
        LineEquation sheet = new LineEquation(LineEquation.LineForm.SlopeIntercept);
        type(sheet, GeometryQuantity.CoefficientA, "0");
        type(sheet, GeometryQuantity.CoefficientB, "3");
        // With a = 0 the line is y = 3, which never meets the x axis: the root cell stays empty,
        // its built expression is a NoSolutionResult and its text is the sheet's Polish message
        // for no real roots.
        assertNull(sheet.getCellValue(GeometryQuantity.Root0.ordinal()));
        assertTrue(sheet.buildExpression(GeometryQuantity.Root0.ordinal(), false) instanceof NoSolutionResult);
        assertEquals("Brak pierwiastków rzeczywistych", sheet.getText(GeometryQuantity.Root0.ordinal()));

        // Changing b to 0 on the same sheet makes the line y = 0, the x axis itself, so the text
        // switches to the message for infinitely many roots.
        type(sheet, GeometryQuantity.CoefficientB, "0");
        assertEquals("Nieskończenie wiele pierwiastków rzeczywistych", sheet.getText(GeometryQuantity.Root0.ordinal()));
    }

    @Test
    public void samePointTwiceOrNoXAndYIsRejected() {
        LineEquation sheet = new LineEquation(LineEquation.LineForm.TwoPoints);
        type(sheet, GeometryQuantity.PointAX, "1");
        type(sheet, GeometryQuantity.PointAY, "5");
        type(sheet, GeometryQuantity.PointBX, "1");
        // The fourth entry makes B equal to A(1, 5), so it is refused and no general coefficient
        // is derived.
        assertTrue(type(sheet, GeometryQuantity.PointBY, "5").hasErrors());
        assertNull(sheet.getCellValue(GeometryQuantity.CoefficientGeneralA.ordinal()));

        sheet = new LineEquation(LineEquation.LineForm.General);
        type(sheet, GeometryQuantity.CoefficientGeneralA, "0");
        // With A = 0 the entry B = 0 would leave neither x nor y, so that entry is refused.
        assertTrue(type(sheet, GeometryQuantity.CoefficientGeneralB, "0").hasErrors());
    }
}
