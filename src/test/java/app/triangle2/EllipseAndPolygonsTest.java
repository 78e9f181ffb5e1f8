/*
 * Tests the ellipse and the regular pentagon, hexagon, octagon and dodecagon solvers. Each gets
 * one typed value and is read back as markup with text, or as a number with getCellValue compared
 * with a closed formula within 1e-9. assertRootsClosed checks every step line of a cell for as
 * many opening root tags as closing ones, and the last test applies it to values derived from a
 * perimeter.
 */
package app.triangle2;

import static app.triangle2.TriangleSolverTest.text;
import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ellipse and the regular polygons from their typed values. */
@RunWith(RobolectricTestRunner.class)
public class EllipseAndPolygonsTest {

    @Test
    public void semiAxesGiveAreaAndApproximatePerimeter() {
        EllipseFigure ellipse = new EllipseFigure();
        assertNull(type(ellipse, EllipseParameter.SemiMajorAxis.ordinal(), "3"));
        assertNull(type(ellipse, EllipseParameter.SemiMinorAxis.ordinal(), "2"));
        // The area is πab = π·3·2 = 6π.
        assertEquals("6π", text(ellipse, EllipseParameter.Area.ordinal()));
        // Obw ≈ π(3/2·(a + b) − √(a·b)) = π(7.5 − √6)
        assertEquals(Math.PI * (7.5 - Math.sqrt(6)), ellipse.getCellValue(EllipseParameter.Perimeter.ordinal()).getValue(), 1e-9);
        assertTrue(ellipse.getCalculations(EllipseParameter.Area.ordinal()).size() > 0);
    }

    @Test
    public void sideGivesHexagonAreaAndPerimeter() {
        RegularHexagon hexagon = new RegularHexagon();
        assertNull(type(hexagon, PolygonProperty.Side.ordinal(), "2"));
        // The hexagon's area is (3√3/2)·a² = (3√3/2)·4 = 6√3, and its perimeter is 6·2 = 12.
        assertEquals("6<sqrt>3<\\sqrt>", text(hexagon, PolygonProperty.Area.ordinal()));
        assertEquals("12", text(hexagon, PolygonProperty.Perimeter.ordinal()));
        // The expected circumradius equals the side, 2.
        assertEquals("2", text(hexagon, PolygonProperty.Circumradius.ordinal()));
        assertTrue(hexagon.getCalculations(PolygonProperty.Circumradius.ordinal()).size() > 0);
    }

    @Test
    public void sideGivesPentagonPerimeterAndArea() {
        PentagonFigure pentagon = new PentagonFigure();
        assertNull(type(pentagon, Measure.Side.ordinal(), "2"));
        // The perimeter is 5·2 = 10. With a = 2 the factor a²/4 is 1, so the expected area below
        // is just √(25 + 10√5).
        assertEquals("10", text(pentagon, Measure.Perimeter.ordinal()));
        // P = a²·√(25 + 10√5) / 4, d = a·(1 + √5) / 2
        assertEquals(Math.sqrt(25 + 10 * Math.sqrt(5)), pentagon.getCellValue(Measure.Area.ordinal()).getValue(), 1e-9);
        assertEquals(1 + Math.sqrt(5), pentagon.getCellValue(Measure.Diagonal.ordinal()).getValue(), 1e-9);
    }

    @Test
    public void sideGivesDodecagonSpanAndDiagonal() {
        DodecagonFigure dodecagon = new DodecagonFigure();
        assertNull(type(dodecagon, FigureProperty.Side.ordinal(), "2"));
        assertEquals("24", text(dodecagon, FigureProperty.Perimeter.ordinal()));
        // The perimeter is 12·2 = 24, and the span is a(2 + √3) = 4 + 2√3, kept with an exact
        // root.
        assertEquals("4+2<sqrt>3<\\sqrt>", text(dodecagon, FigureProperty.Span.ordinal()));
        // R = a / (2·sin 15°), the diagonal through the centre is 2R, P = 3(2 + √3)·a²
        double r = 2 / (2 * Math.sin(Math.toRadians(15)));
        assertEquals(r, dodecagon.getCellValue(FigureProperty.Circumradius.ordinal()).getValue(), 1e-9);
        assertEquals(2 * r, dodecagon.getCellValue(FigureProperty.Diagonal.ordinal()).getValue(), 1e-9);
        // 3(2 + √3)·2² = 12(2 + √3).
        assertEquals(12 * (2 + Math.sqrt(3)), dodecagon.getCellValue(FigureProperty.Area.ordinal()).getValue(), 1e-9);
    }

    /** The dodecagon's circumradius from its area, R = √(3P)/3 from P = 3R²: 12 gives 2 (it gave ½√(P·√3/3), ⁴√3). */
    @Test
    public void areaGivesTheDodecagonsCircumradius() {
        DodecagonFigure dodecagon = new DodecagonFigure();
        assertNull(type(dodecagon, FigureProperty.Area.ordinal(), "12"));
        assertEquals("2", text(dodecagon, FigureProperty.Circumradius.ordinal()));
    }

    @Test
    public void octagonFromSideAndFromCircumradius() {
        AbstractFormula octagon = new TriangleCalculator();
        assertNull(type(octagon, TriangleQuantity.Side.ordinal(), "1"));
        // The perimeter is 8·1 = 8.
        assertEquals("8", text(octagon, TriangleQuantity.Perimeter.ordinal()));
        // P = 2(1 + √2)·a², r = a(1 + √2)/2
        assertEquals(2 * (1 + Math.sqrt(2)), octagon.getCellValue(TriangleQuantity.Area.ordinal()).getValue(), 1e-9);
        assertEquals((1 + Math.sqrt(2)) / 2, octagon.getCellValue(TriangleQuantity.Inradius.ordinal()).getValue(), 1e-9);

        AbstractFormula fromRadius = new TriangleCalculator();
        assertNull(type(fromRadius, TriangleQuantity.Circumradius.ordinal(), "1"));
        // P = 2√2·R²
        assertEquals(2 * Math.sqrt(2), fromRadius.getCellValue(TriangleQuantity.Area.ordinal()).getValue(), 1e-9);
    }

    /** Each step line closes as many roots as it opens. */
    private static void assertRootsClosed(AbstractFormula figure, int cell) {
        math.LineList steps = figure.getCalculations(cell);
        assertTrue(steps.size() > 0);
        for (int i = 0; i < steps.size(); i++) {
            // Splitting with limit −1 keeps trailing empty pieces, so a tag at the very end still
            // counts and n tags always give n + 1 pieces. The second pattern is the regex for a
            // literal backslash before sqrt.
            String line = String.join("", steps.getItem(i).getParts());
            assertEquals(line, line.split("<sqrt>", -1).length, line.split("<\\\\sqrt>", -1).length);
        }
    }

    /**
     * The side from the perimeter (a = Obw/5, Obw/6, Obw/8, Obw/12) and the dodecagon's
     * R = a(√6 + √2)/2 ended with a root closed that no root opened.
     */
    @Test
    public void thePolygonsStepsCloseOnlyTheRootsTheyOpen() {
        PentagonFigure pentagon = new PentagonFigure();
        // Each perimeter here gives a whole side: 10/5, 12/6 and 24/12 give 2, and 8/8 gives 1.
        assertNull(type(pentagon, Measure.Perimeter.ordinal(), "10"));
        assertRootsClosed(pentagon, Measure.Side.ordinal());

        RegularHexagon hexagon = new RegularHexagon();
        assertNull(type(hexagon, PolygonProperty.Perimeter.ordinal(), "12"));
        assertRootsClosed(hexagon, PolygonProperty.Side.ordinal());

        AbstractFormula octagon = new TriangleCalculator();
        assertNull(type(octagon, TriangleQuantity.Perimeter.ordinal(), "8"));
        assertRootsClosed(octagon, TriangleQuantity.Side.ordinal());

        DodecagonFigure dodecagon = new DodecagonFigure();
        assertNull(type(dodecagon, FigureProperty.Perimeter.ordinal(), "24"));
        assertRootsClosed(dodecagon, FigureProperty.Side.ordinal());
        // The dodecagon's circumradius steps are checked as well, because R = a(√6 + √2)/2 puts
        // two roots into one line.
        assertRootsClosed(dodecagon, FigureProperty.Circumradius.ordinal());
    }
}
