package coordinates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.cell.ItemState;
import app.cell.Row;
import app.formula.CalcSheetBase;
import app.geometry3.AngleBisectorTool;
import app.parameter.ParameterPresenterFactory;
import app.settings.Category;
import geometry.GeometryProperty;
import geometry2.ConstructionType;
import geometry2.ElementType;
import math.LineList;
import math.MathLine;
import sum.Presenter;

@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemTest {

    private static Row row(Presenter screen, Enum<?> cell) {
        for (Object o : screen.getRows(null)) {
            if (((Row) o).getIndex() == cell.ordinal()) return (Row) o;
        }
        throw new AssertionError("no row " + cell);
    }

    /** Selects a point's row and types its two coordinates ("end" leaves the first slot). */
    private static void typePoint(Presenter screen, Enum<?> point, String x, String y) {
        screen.selectRow(row(screen, point));
        screen.insertSymbol(x);
        screen.insertSymbol("end");
        screen.insertSymbol(y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Selects a row and presses the keys (a line is typed as y=2x+1). */
    private static void type(Presenter screen, ElementType cell, String... keys) {
        screen.selectRow(row(screen, cell));
        for (String key : keys) {
            screen.insertSymbol(key);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Presenter open(ConstructionType type) {
        return ParameterPresenterFactory.createPresenter(type.ordinal(), Category.CoordinateSystem.ordinal(),
                RuntimeEnvironment.getApplication());
    }

    private static String shown(Presenter screen, ElementType cell) {
        return String.join("", row(screen, cell).getLabels()).replaceAll("<[^>]*>", "");
    }

    /**
     * A segment of two typed points, opened through ParameterPresenterFactory as a tap on the
     * coordinate-system list does: its length, midpoint and the line through both points (shown once, not as a set of the
     * line with itself).
     */
    @Test
    public void segmentOfTwoTypedPoints() {
        Presenter screen = open(ConstructionType.Segment);
        typePoint(screen, ElementType.PointA, "1", "2");
        typePoint(screen, ElementType.PointB, "4", "6");
        CalcSheetBase sheet = screen.getFormula();
        assertEquals(5.0, sheet.getCellValue(ElementType.LengthAB.ordinal()).getValue(), 1e-9);
        assertEquals(2.5, sheet.getCellValue(ElementType.MidpointX.ordinal()).getValue(), 1e-9);
        assertEquals(4.0, sheet.getCellValue(ElementType.MidpointY.ordinal()).getValue(), 1e-9);
        assertEquals("y = <fraction><counter>4<\\counter><denominator>3<\\denominator><\\fraction>x+"
                + "<fraction><counter>2<\\counter><denominator>3<\\denominator><\\fraction>",
                String.join("", row(screen, ElementType.LineAB).getLabels()));
        assertEquals("(52; 4)", shown(screen, ElementType.Midpoint));
    }

    /** B typed equal to A is refused, and feeds nothing: its x no longer gives the line x = 2. */
    @Test
    public void segmentRefusesBEqualToA() {
        Presenter screen = open(ConstructionType.Segment);
        typePoint(screen, ElementType.PointA, "2", "2");
        typePoint(screen, ElementType.PointB, "2", "2");
        assertEquals(ItemState.TaskError, row(screen, ElementType.PointB).getState());
        assertEquals("", shown(screen, ElementType.LineAB));
        assertEquals(null, screen.getFormula().getCellValue(ElementType.PointBX.ordinal()));
    }

    /**
     * The distance of two parallel lines (4/√5, not the zero of coinciding lines), the image of a
     * line in a point symmetry (2·centre - point) and of y = b in a line symmetry (2·s - b), the
     * acute angle of two crossing lines (atan |tg|) and a vector shown with both of its components.
     */
    @Test
    public void parallelLinesPointSymmetryAndVector() {
        Presenter lines = open(ConstructionType.TwoLinesDistance);
        type(lines, ElementType.LineAB, "y", "=", "2", "x", "+", "1");
        type(lines, ElementType.LineAC, "y", "=", "2", "x", "+", "5");
        assertEquals(4 / Math.sqrt(5), lines.getFormula().getCellValue(ElementType.DistanceBetweenLines.ordinal()).getValue(), 1e-9);

        Presenter symmetry = open(ConstructionType.ReflectLineAboutPoint);
        typePoint(symmetry, ElementType.Midpoint, "1", "1");
        type(symmetry, ElementType.LineAB, "y", "=", "2", "x", "+", "1");
        assertEquals("y = 2x-3", shown(symmetry, ElementType.LineABReflected));
        Presenter horizontal = open(ConstructionType.ReflectLineAboutLine);
        type(horizontal, ElementType.LineAB, "y", "=", "3");
        type(horizontal, ElementType.BisectorAB, "y", "=", "1");
        assertEquals("y = -1", shown(horizontal, ElementType.LineABReflected));

        Presenter angle = open(ConstructionType.TwoLines);
        type(angle, ElementType.LineAB, "y", "=", "2", "x", "+", "1");
        type(angle, ElementType.LineAC, "y", "=", "3", "-", "x");
        assertEquals(Math.toDegrees(Math.atan(3)), angle.getFormula().getCellValue(ElementType.AngleBetweenLines.ordinal()).getValue(), 1e-3);

        Presenter vector = open(ConstructionType.TranslatePointByVector);
        typePoint(vector, ElementType.PointA, "1", "2");
        typePoint(vector, ElementType.PointB, "4", "6");
        assertEquals("[3;4]", shown(vector, ElementType.VectorU));
    }

    /** The perpendicular to AB through Z has the slope -1/a and passes through Z. */
    @Test
    public void perpendicularThroughAPoint() {
        Presenter screen = open(ConstructionType.TwoPoints);
        typePoint(screen, ElementType.PointA, "1", "2");
        typePoint(screen, ElementType.PointB, "4", "6");
        typePoint(screen, ElementType.PointZ, "2", "5");
        assertEquals("y = -34x+132", shown(screen, ElementType.PerpendicularLineAB));
    }

    /**
     * A point with negative coordinates: its values enter the formulas in brackets (4·(-2), not
     * 4·-2, which read back as 4 - 2), so the lines through it pass through it; and the mirror
     * image of y = 2x + 1 in y = x.
     */
    @Test
    public void negativeCoordinatesInTheFormulas() {
        Presenter screen = open(ConstructionType.TwoPoints);
        typePoint(screen, ElementType.PointA, "1", "2");
        typePoint(screen, ElementType.PointB, "4", "6");
        type(screen, ElementType.PointZ, "-", "2", "end", "-", "3");
        assertEquals("y = 43x-13", shown(screen, ElementType.ParallelLineAB));

        Presenter mirror = open(ConstructionType.ReflectLineAboutLine);
        type(mirror, ElementType.LineAB, "y", "=", "2", "x", "+", "1");
        type(mirror, ElementType.BisectorAB, "y", "=", "x");
        assertEquals("y = 12x-12", shown(mirror, ElementType.LineABReflected));
    }

    /**
     * Both bisectors of the angles between y = 2x + 1 and y = 3 - x, through their common point
     * (2/3; 7/3) with the slopes -3 ± √10 (the equations of equal distances hold a sum of fractions
     * on each side, cleared by the lcm of the denominators); the solution's distances of a point
     * (x; y) from both lines hold its x and y.
     */
    @Test
    public void bisectorsOfTheAnglesBetweenTwoLines() {
        Presenter screen = open(ConstructionType.AngleBisectorOfTwoLines);
        type(screen, ElementType.LineAB, "y", "=", "2", "x", "+", "1");
        type(screen, ElementType.LineAC, "y", "=", "3", "-", "x");
        assertEquals("y = (-<sqrt>10<\\sqrt>-3)*x+<fraction><counter>13<\\counter><denominator>3<\\denominator><\\fraction>"
                + "+<fraction><counter>2<\\counter><denominator>3<\\denominator><\\fraction><sqrt>10<\\sqrt>"
                + " ∪ y = (<sqrt>10<\\sqrt>-3)*x+<fraction><counter>13<\\counter><denominator>3<\\denominator><\\fraction>"
                + "-<fraction><counter>2<\\counter><denominator>3<\\denominator><\\fraction><sqrt>10<\\sqrt>",
                String.join("", row(screen, ElementType.LineAngleBisector).getLabels()));
        LineList steps = screen.getFormula().getCalculations(ElementType.LineAngleBisector.ordinal());
        String formula = String.join("", steps.getItem(1).getParts()).replaceAll("<[^>]*>|-?\\d{5,}", "");
        assertTrue(formula, formula.contains("|A*x + B*y + C|") && formula.contains("|D*x + E*y + F|"));
    }

    /**
     * The bisector m of the right angle BAC, A(0; 0), B(-1; 0), C(0; 1), is drawn through the
     * view's centre, the midpoint of BC (not along the other right angle's bisector).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bisectorOfARightAngleIsDrawnInsideIt() {
        Presenter screen = open(ConstructionType.AngleBisector);
        typePoint(screen, ElementType.PointA, "0", "0");
        type(screen, ElementType.PointB, "-", "1", "end", "0");
        typePoint(screen, ElementType.PointC, "0", "1");
        AngleBisectorTool view = new AngleBisectorTool(RuntimeEnvironment.getApplication());
        view.setTask(screen.getFormula());
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 600);
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        assertTrue(bitmap.getPixel(300, 300) != Color.WHITE);
    }

    /**
     * Two parallel lines are told by their slopes a₁ = a₂, written with their values; the screen
     * asks for the two lines only.
     */
    @Test
    public void parallelLinesByTheirSlopes() {
        Presenter screen = open(ConstructionType.LineLineLocation);
        assertEquals(ElementType.LineAC.ordinal(), ((Row) screen.getRows(null).get(1)).getIndex());
        type(screen, ElementType.LineAB, "y", "=", "2", "x", "+", "1");
        type(screen, ElementType.LineAC, "y", "=", "2", "x", "-", "4");
        StringBuilder steps = new StringBuilder();
        for (Object line : screen.getFormula().getCalculations(ElementType.DescriptiveCondition.ordinal()).getItems()) {
            steps.append(String.join("", ((MathLine) line).getParts()).replaceAll("<[^>]*>|-?\\d{5,}| ", "")).append('|');
        }
        assertTrue(steps.toString(), steps.toString().contains("|a1=a2|2=2|"));
    }

    /** Crossing lines are checked for perpendicularity by the product of their slopes. */
    @Test
    public void crossingLinesByTheProductOfTheirSlopes() {
        Presenter screen = open(ConstructionType.LineLineLocation);
        type(screen, ElementType.LineAB, "y", "=", "2", "x", "+", "1");
        type(screen, ElementType.LineAC, "y", "=", "3", "x");
        StringBuilder steps = new StringBuilder();
        for (Object line : screen.getFormula().getCalculations(ElementType.DescriptiveCondition.ordinal()).getItems()) {
            steps.append(String.join("", ((MathLine) line).getParts()).replaceAll("<[^>]*>|-?\\d{5,}| ", "")).append('|');
        }
        assertTrue(steps.toString(), steps.toString().contains("|a1a2=-1|2*3≠-1|"));
    }

    /** A circle task of the coordinate-system list is a circle construction: centre and a point. */
    @Test
    public void circleOfCentreAndPoint() {
        Presenter screen = open(ConstructionType.CircleByMiddlePointAndPoint);
        typePoint(screen, GeometryProperty.Midpoint, "1", "2");
        typePoint(screen, GeometryProperty.PointA, "4", "6");
        assertEquals(5.0, screen.getFormula().getCellValue(GeometryProperty.Radius.ordinal()).getValue(), 1e-9);
    }
}
