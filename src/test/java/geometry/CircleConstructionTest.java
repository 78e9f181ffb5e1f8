/*
 * Exercises the circle-equation constructions at two levels. The first works directly on a
 * CalcSheetBase built by ConstructionInputHandler, where space-separated strings are parsed by
 * ExpressionParser and passed to evaluate or computeFunction. The second goes through a Presenter
 * from ParameterPresenterFactory, where keys are inserted into a selected row and the main looper
 * is advanced past the evaluation delay. Sheet tests read numeric cell values and calculation
 * steps, while screen tests read row labels. Both strip colour markup, so the assertions compare
 * only the mathematical text.
 */
package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import app.cell.Row;
import app.formula.CalcSheetBase;
import app.parameter.ParameterPresenterFactory;
import app.settings.Category;
import sum.Presenter;
import app.presenter3.ConstructionInputHandler;
import math.ExpressionParser;
import math.LineList;
import math.MathLine;
import math.MathNode;

/**
 * The circle-equation screens, through the input model that ParameterPresenterFactory's
 * CircleEquation case builds.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleConstructionTest {

    /**
     * This builds only the input model without a presenter, so cells are set by their index and no
     * looper idling is needed.
     */
    private static CalcSheetBase open(CircleConstruction.ConstructionType type) {
        return new ConstructionInputHandler(type, RuntimeEnvironment.getApplication()).getTask();
    }

    /**
     * Tokens are split on single spaces, so a negative number is written "- 3", which gives two
     * tokens. The parse flag is taken from sheet.hasCalculations().
     */
    private static void type(CalcSheetBase sheet, GeometryProperty cell, String tokens) {
        sheet.evaluate(cell.ordinal(), new ExpressionParser(tokens.split(" ")).parse(sheet.hasCalculations()));
    }

    /**
     * Fails with the cell's name when the sheet derived no value, instead of throwing a
     * NullPointerException on getValue.
     */
    private static double value(CalcSheetBase sheet, GeometryProperty cell) {
        MathNode node = sheet.getCellValue(cell.ordinal());
        assertNotNull(cell + " not derived", node);
        return node.getValue();
    }

    /** The last step of a cell, its tokens joined and the colour tags left out. */
    private static String result(CalcSheetBase sheet, GeometryProperty cell) {
        LineList steps = sheet.getCalculations(cell.ordinal());
        assertNotNull(cell + " has no steps", steps);
        // The first replace drops a whole <colorN>…<\colorN> element together with its text. The
        // second drops bare <color> and <\color> tags but keeps the text between them.
        return String.join("", steps.getItem(steps.size() - 1).getParts())
                .replaceAll("<colorN>[^<]*<\\\\colorN>", "").replaceAll("<\\\\?color>", "");
    }

    @Test
    public void centreAndRadiusGiveTheEquationAndTheMeasures() {
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.MiddlePointAndRadius);
        type(sheet, GeometryProperty.MidpointX, "2");
        type(sheet, GeometryProperty.MidpointY, "- 3");
        type(sheet, GeometryProperty.Radius, "4");
        // With centre (2, −3) and r = 4, the minus of y_S becomes +3 in the bracket and r² = 16.
        // The diameter is 2·4 = 8 and the area is π·4² = 16π.
        assertEquals("(x-2)<pow>2<\\pow>+(y+3)<pow>2<\\pow>  =  16", result(sheet, GeometryProperty.StandardFormEquation));
        assertEquals(8, value(sheet, GeometryProperty.Diameter), 1e-12);
        assertEquals(16 * Math.PI, value(sheet, GeometryProperty.Area), 1e-9);
    }

    @Test
    public void generalFormTypedOnTheScreenGivesCentreRadiusAndTheTouchingPoint() {
        // x² + y² − A·x − B·y + C = 0 with A = −4, B = 6, C = −3: centre (−2, 3), radius 4
        Presenter screen = ParameterPresenterFactory.createPresenter(CircleConstruction.ConstructionType.General.ordinal(),
                Category.CircleEquation.ordinal(), RuntimeEnvironment.getApplication());
        // The minus is a key of its own, so −4 takes two insertions.
        typeOnScreen(screen, GeometryProperty.CoefficientGeneralA, "-", "4");
        typeOnScreen(screen, GeometryProperty.CoefficientGeneralB, "6");
        typeOnScreen(screen, GeometryProperty.CoefficientGeneralC, "-", "3");
        assertEquals("(-2; 3)", label(screen, GeometryProperty.Midpoint));
        assertEquals("4", label(screen, GeometryProperty.Radius));
        // The row label spaces the equals sign singly, while the sheet's calculation steps put two
        // spaces on each side.
        assertEquals("(x+2)<pow>2<\\pow>+(y-3)<pow>2<\\pow> = 16", label(screen, GeometryProperty.StandardFormEquation));
        // y = 7 touches the circle at its top: Δ = 0 gives the single x = −2
        typeOnScreen(screen, GeometryProperty.PointY, "7");
        // PointX is derived from the typed y, so its row shows a value that was never typed into
        // it.
        assertEquals("-2", label(screen, GeometryProperty.PointX));
    }

    /** A row's text as the screen shows it, the colour tags left out. */
    private static String label(Presenter screen, GeometryProperty cell) {
        // The colour stripping is the same as in result, so screen labels and sheet steps are
        // compared alike.
        return String.join("", row(screen, cell).getLabels())
                .replaceAll("<colorN>[^<]*<\\\\colorN>", "").replaceAll("<\\\\?color>", "");
    }

    /**
     * The match is on Row.getIndex equal to the property's ordinal, the same index the sheet uses
     * for its cells.
     */
    private static Row row(Presenter screen, GeometryProperty cell) {
        for (Object o : screen.getRows(null)) {
            if (((Row) o).getIndex() == cell.ordinal()) return (Row) o;
        }
        throw new AssertionError(cell + " has no row");
    }

    private static void typeOnScreen(Presenter screen, GeometryProperty cell, String... keys) {
        // The row is selected first so the following keys go into that row's input.
        screen.selectRow(row(screen, cell));
        for (String key : keys) screen.insertSymbol(key);
        // the screen evaluates 400 ms after the last key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void standardFormGivesTheGeneralFormAndTwoCrossings() {
        // centre (1, 0), radius 5: x² + y² − 2x − 24 = 0; y = 3 crosses it at x = −3 and x = 5
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.Standard);
        // In the standard form, CoefficientA and CoefficientB hold the centre's coordinates, here
        // S(1, 0).
        type(sheet, GeometryProperty.CoefficientA, "1");
        type(sheet, GeometryProperty.CoefficientB, "0");
        type(sheet, GeometryProperty.Radius, "5");
        // The constant term is 1² + 0² − 5² = −24, so only the end of the equation is checked; the
        // whole equation is the failure message.
        assertTrue(result(sheet, GeometryProperty.GeneralFormEquation), result(sheet, GeometryProperty.GeneralFormEquation).endsWith("-24  =  0"));
        type(sheet, GeometryProperty.PointY, "3");
        double root = value(sheet, GeometryProperty.PointX);
        // Solving (x − 1)² + 3² = 25 gives x − 1 = ±4, that is x = 5 or x = −3. Either root is
        // accepted, since the test does not fix which one lands in PointX.
        assertTrue("x = " + root, Math.abs(root + 3) < 1e-9 || Math.abs(root - 5) < 1e-9);
    }

    /** B = 2, C = 2 need |A| ≥ 2: A = −3 is as valid as 3 and gives r = √(9/4 + 1 − 2). */
    @Test
    public void aNegativeGeneralCoefficientIsAccepted() {
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.General);
        type(sheet, GeometryProperty.CoefficientGeneralB, "2");
        type(sheet, GeometryProperty.CoefficientGeneralC, "2");
        // A is typed last, after B and C are already set, so the value the sheet accepts is the
        // negative one.
        type(sheet, GeometryProperty.CoefficientGeneralA, "- 3");
        // The radius is r² = (−3)²/4 + 2²/4 − 2 = 2.25 + 1 − 2 = 1.25, so r = √1.25 ≈ 1.118.
        assertEquals(Math.sqrt(1.25), value(sheet, GeometryProperty.Radius), 1e-9);
    }

    /** A = −4, B = 6, C = −3 is the circle x² + y² + 4x − 6y − 3 = 0; the steps to x start from it. */
    @Test
    public void aPointOfTheGeneralFormStartsFromItsEquation() {
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.General);
        type(sheet, GeometryProperty.CoefficientGeneralA, "- 4");
        type(sheet, GeometryProperty.CoefficientGeneralB, "6");
        type(sheet, GeometryProperty.CoefficientGeneralC, "- 3");
        type(sheet, GeometryProperty.PointY, "7");
        // The first step of PointX is the circle equation with the coefficients substituted. −A·x
        // with A = −4 becomes +4x, and −B·y with B = 6 becomes −6y.
        assertEquals("x<pow>2<\\pow>+y<pow>2<\\pow>+4x-6y-3  =  0", String.join("", sheet.getCalculations(GeometryProperty.PointX.ordinal()).getItem(0).getParts())
                .replaceAll("<colorN>[^<]*<\\\\colorN>", "").replaceAll("<\\\\?color>", ""));
    }

    /**
     * Sets a two-coordinate cell in one call. Unlike type, both strings are parsed with the flag
     * true whatever the sheet reports.
     */
    private static void point(CalcSheetBase sheet, GeometryProperty cell, String x, String y) {
        sheet.computeFunction(cell.ordinal(), new ExpressionParser(x.split(" ")).parse(true),
                new ExpressionParser(y.split(" ")).parse(true));
    }

    @Test
    public void centreAndAPointGiveTheRadiusAsTheirDistance() {
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.TwoPoints);
        point(sheet, GeometryProperty.PointA, "3", "4");
        point(sheet, GeometryProperty.Midpoint, "0", "0");
        // The radius is |SA| = √(3² + 4²) = 5, so r² = 25, and a centre at the origin leaves no
        // brackets in the equation.
        assertEquals(5, value(sheet, GeometryProperty.Radius), 1e-12);
        assertEquals("x<pow>2<\\pow>+y<pow>2<\\pow>  =  25", result(sheet, GeometryProperty.StandardFormEquation));
    }

    @Test
    public void threePointsGiveTheCircleThroughThem() {
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.ThreePoints);
        point(sheet, GeometryProperty.PointA, "0", "5");
        point(sheet, GeometryProperty.PointB, "5", "0");
        // "- 5" is two tokens, a minus and a five, as in type.
        point(sheet, GeometryProperty.PointC, "- 5", "0");
        // Each of (0, 5), (5, 0) and (−5, 0) lies 5 from the origin, so the circle through them is
        // centred at (0, 0) with r = 5.
        assertEquals(5, value(sheet, GeometryProperty.Radius), 1e-12);
        assertEquals("x<pow>2<\\pow>+y<pow>2<\\pow>  =  25", result(sheet, GeometryProperty.StandardFormEquation));
    }

    @Test
    public void tangentAtAPointOfTheCircle() {
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.Tangent);
        type(sheet, GeometryProperty.CoefficientA, "0");
        type(sheet, GeometryProperty.CoefficientB, "0");
        type(sheet, GeometryProperty.Radius, "5");
        // A(3, 4) lies on x² + y² = 25, since 9 + 16 = 25. SA has slope 4/3, so the tangent's
        // slope is −3/4, and 4 = −3/4·3 + b gives b = 25/4.
        point(sheet, GeometryProperty.PointA, "3", "4");
        // 3x + 4y = 25
        assertEquals("y = -<fraction><counter>3<\\counter><denominator>4<\\denominator><\\fraction>x"
                + "+<fraction><counter>25<\\counter><denominator>4<\\denominator><\\fraction>",
                result(sheet, GeometryProperty.TangentLine));
    }

    @Test
    public void twoCirclesMeetInTwoPoints() {
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.TwoCircles);
        point(sheet, GeometryProperty.Midpoint, "0", "0");
        type(sheet, GeometryProperty.Radius, "5");
        point(sheet, GeometryProperty.PointB, "8", "0");
        type(sheet, GeometryProperty.RadiusOfSecondCircle, "5");
        // Equal radii around (0, 0) and (8, 0) meet on x = 4, halfway between the centres, and
        // there y² = 25 − 16 = 9.
        assertEquals(4, value(sheet, GeometryProperty.PointAX), 1e-12);
        // The value is squared because the test does not fix whether PointAY holds +3 or −3.
        assertEquals(9, Math.pow(value(sheet, GeometryProperty.PointAY), 2), 1e-12);
        MathNode otherY = sheet.getLinkedCell(GeometryProperty.PointAY.ordinal());
        assertNotNull(otherY);
        // The linked cell holds the other crossing, the same y with the opposite sign.
        assertEquals(-value(sheet, GeometryProperty.PointAY), otherY.getValue(), 1e-12);
    }

    /**
     * Opens the full screen for a circle task by the type's ordinal within the CircleEquation
     * category, while open builds only the input model.
     */
    private static Presenter screen(CircleConstruction.ConstructionType type) {
        return ParameterPresenterFactory.createPresenter(type.ordinal(), Category.CircleEquation.ordinal(),
                RuntimeEnvironment.getApplication());
    }

    /** S(1, 1), r = 5 and A(4, 5) typed on the screen: the tangent row shows y = −3/4x + 8. */
    @Test
    public void tangentLineShowsInItsRow() {
        Presenter screen = screen(CircleConstruction.ConstructionType.Tangent);
        // MidpointFromCoefficients takes both coordinates in one row, and "end" moves from the x
        // slot to the y slot.
        typeOnScreen(screen, GeometryProperty.MidpointFromCoefficients, "1", "end", "1");
        typeOnScreen(screen, GeometryProperty.Radius, "5");
        typeOnScreen(screen, GeometryProperty.PointA, "4", "end", "5");
        // SA has slope (5 − 1)/(4 − 1) = 4/3, so the tangent's slope is −3/4, and 5 = −3/4·4 + b
        // gives b = 8.
        assertEquals("y = -<fraction><counter>3<\\counter><denominator>4<\\denominator><\\fraction>x+8",
                label(screen, GeometryProperty.TangentLine));
    }

    /** C empties the rows, and the next values typed give a circle of their own, none of the old values. */
    @Test
    public void cKeyClearsTheRows() {
        Presenter screen = screen(CircleConstruction.ConstructionType.Tangent);
        typeOnScreen(screen, GeometryProperty.MidpointFromCoefficients, "1", "end", "1");
        typeOnScreen(screen, GeometryProperty.Radius, "5");
        typeOnScreen(screen, GeometryProperty.PointA, "4", "end", "5");
        screen.resetAll();
        assertEquals("", label(screen, GeometryProperty.TangentLine));
        // Only a new centre is typed, so the radius must stay empty; any value surviving from the
        // first circle would show here.
        typeOnScreen(screen, GeometryProperty.MidpointFromCoefficients, "0", "end", "0");
        assertEquals("", label(screen, GeometryProperty.Radius));
        // The sheet is cleared as well as the labels, so the tangent cell has no value at all.
        assertEquals(null, screen.getFormula().getCellValue(GeometryProperty.TangentLine.ordinal()));
    }

    /** Circles (0, 0), r 3 and (5, 0), r 2 touch at (3; 0): the answer row says so. */
    @Test
    public void twoCirclesAnswerTheirPosition() {
        Presenter screen = screen(CircleConstruction.ConstructionType.TwoCircles);
        typeOnScreen(screen, GeometryProperty.Midpoint, "0", "end", "0");
        typeOnScreen(screen, GeometryProperty.Radius, "3");
        typeOnScreen(screen, GeometryProperty.PointB, "5", "end", "0");
        typeOnScreen(screen, GeometryProperty.RadiusOfSecondCircle, "2");
        // The centres lie 5 apart, which equals 3 + 2, so the circles touch externally 3 along
        // from (0, 0) toward (5, 0), at (3; 0).
        assertEquals("(3; 0)", label(screen, GeometryProperty.PointA));
        // The answer is compared as raw text, without Messages.translate.
        assertEquals("Okręgi są styczne zewnętrznie", label(screen, GeometryProperty.DescriptiveCondition));
    }

    /** A line's distance from the centre is written |A·x_S + B·y_S + C| / √(A² + B²). */
    @Test
    public void circleAndLineTakeTheDistanceOfTheCentre() {
        Presenter screen = screen(CircleConstruction.ConstructionType.CircleAndLine);
        typeOnScreen(screen, GeometryProperty.Midpoint, "0", "end", "0");
        typeOnScreen(screen, GeometryProperty.Radius, "5");
        // The line is typed as keys. As x − y + 1 = 0 its distance from (0, 0) is 1/√2, which is
        // less than r = 5.
        typeOnScreen(screen, GeometryProperty.RandomLine, "y", "=", "x", "+", "1");
        StringBuilder steps = new StringBuilder();
        for (Object line : screen.getFormula().getCalculations(GeometryProperty.DescriptiveCondition.ordinal()).getItems()) {
            // Tags, spaces and numbers of five or more digits (with an optional minus) are
            // removed, and each step ends with "|". The appended separators then look like the
            // formula's own absolute-value bars.
            steps.append(String.join("", ((MathLine) line).getParts()).replaceAll("<[^>]*>|-?\\d{5,}| ", "")).append('|');
        }
        // With its tags gone, the formula for the centre's distance reads as its numerator
        // |A*xS+B*yS+C| followed directly by A2+B2.
        assertTrue(steps.toString(), steps.toString().contains("=|A*xS+B*yS+C|A2+B2|"));
    }
}
