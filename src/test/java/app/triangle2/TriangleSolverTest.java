package app.triangle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import math.Range;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.Diagnostics;
import math.ExpressionParser;
import math.MathNode;

/** The triangle as ShapeFactory opens it: three typed sides give the rest, with steps. */
@RunWith(RobolectricTestRunner.class)
public class TriangleSolverTest {

    static Diagnostics type(AbstractFormula figure, int cell, String... tokens) {
        return figure.evaluate(cell, new ExpressionParser(tokens).parse(figure.hasCalculations()));
    }

    static String text(AbstractFormula figure, int cell) {
        MathNode node = figure.getCellValue(cell);
        assertNotNull(cell + " not derived", node);
        return String.join("", node.toStrings());
    }

    private static AbstractFormula triangle(String a, String b) {
        AbstractFormula triangle = new TriangleSolver2(ShapeType.Triangle);
        assertNull(type(triangle, TriangleProperty.SideA.ordinal(), a));
        assertNull(type(triangle, TriangleProperty.SideB.ordinal(), b));
        return triangle;
    }

    @Test
    public void threeSidesGiveAreaPerimeterHeightsAnglesAndRadii() {
        AbstractFormula triangle = triangle("3", "4");
        assertNull(type(triangle, TriangleProperty.SideC.ordinal(), "5"));
        assertEquals("12", text(triangle, TriangleProperty.Perimeter.ordinal()));
        assertEquals("6", text(triangle, TriangleProperty.Area.ordinal()));
        assertEquals("4", text(triangle, TriangleProperty.HeightA.ordinal()));
        assertEquals("<fraction><counter>12<\\counter><denominator>5<\\denominator><\\fraction>",
                text(triangle, TriangleProperty.HeightC.ordinal()));
        assertEquals("90", text(triangle, TriangleProperty.Gamma.ordinal()));
        assertEquals(36.87, triangle.getCellValue(TriangleProperty.Alpha.ordinal()).getValue(), 0.01);
        assertEquals("1", text(triangle, TriangleProperty.Inradius.ordinal()));
        assertEquals(2.5, triangle.getCellValue(TriangleProperty.Circumradius.ordinal()).getValue(), 1e-9);
        // The area's steps: Heron's formula, the data and the result.
        assertTrue(triangle.getCalculations(TriangleProperty.Area.ordinal()).size() >= 3);
        assertEquals("Trójkąt", triangle.getTitle());
    }

    @Test
    public void twoSidesOfARightTriangleGiveTheThird() {
        AbstractFormula legs = new TriangleSolver2(ShapeType.RightTriangle);
        assertNull(type(legs, TriangleProperty.SideA.ordinal(), "3"));
        assertNull(type(legs, TriangleProperty.SideB.ordinal(), "4"));
        assertEquals("5", text(legs, TriangleProperty.SideC.ordinal()));
        assertEquals("6", text(legs, TriangleProperty.Area.ordinal()));

        AbstractFormula legAndHypotenuse = new TriangleSolver2(ShapeType.RightTriangle);
        assertNull(type(legAndHypotenuse, TriangleProperty.SideC.ordinal(), "13"));
        assertNull(type(legAndHypotenuse, TriangleProperty.SideA.ordinal(), "5"));
        assertEquals("12", text(legAndHypotenuse, TriangleProperty.SideB.ordinal()));
    }

    @Test
    public void twoSidesAndTheAngleBetweenThemGiveTheThird() {
        AbstractFormula triangle = triangle("5", "8");
        assertNull(type(triangle, TriangleProperty.Gamma.ordinal(), "60"));
        assertEquals("7", text(triangle, TriangleProperty.SideC.ordinal()));
        assertEquals("60", text(triangle, TriangleProperty.Gamma.ordinal()));
        assertEquals(10 * Math.sqrt(3), triangle.getCellValue(TriangleProperty.Area.ordinal()).getValue(), 1e-9);
    }

    /**
     * The cone solves its axial section as an isosceles triangle (base = diameter, legs = slant
     * height, apex angle α), clearing it between the quantities it asks for.
     */
    @Test
    public void theConesAxialSectionIsSolvedAsAnIsoscelesTriangle() {
        AbstractFormula cone = ShapeFactory.createFigure(ShapeType.Cone);
        assertNull(type(cone, ConeProperty.Radius.ordinal(), "3"));
        assertNull(type(cone, ConeProperty.Height.ordinal(), "4"));
        assertEquals("5", text(cone, ConeProperty.LateralHeight.ordinal()));
        assertEquals(12 * Math.PI, cone.getCellValue(ConeProperty.Volume.ordinal()).getValue(), 1e-9);

        AbstractFormula byAngle = ShapeFactory.createFigure(ShapeType.Cone);
        assertNull(type(byAngle, ConeProperty.Radius.ordinal(), "3"));
        assertNull(type(byAngle, ConeProperty.AngleApex.ordinal(), "60"));
        assertEquals(6, byAngle.getCellValue(ConeProperty.LateralHeight.ordinal()).getValue(), 1e-9);
        assertEquals(3 * Math.sqrt(3), byAngle.getCellValue(ConeProperty.Height.ordinal()).getValue(), 1e-9);
        assertEquals(60, byAngle.getCellValue(ConeProperty.AngleCrossSection.ordinal()).getValue(), 1e-9);
    }

    @Test
    public void aSideBreakingTheTriangleInequalityIsRefused() {
        AbstractFormula triangle = triangle("1", "2");
        Diagnostics tooLong = type(triangle, TriangleProperty.SideC.ordinal(), "3");
        assertNotNull(tooLong);
        assertTrue(tooLong.hasErrors());
        assertNull(triangle.getCellValue(TriangleProperty.SideC.ordinal()));
        assertNull(triangle.getCellValue(TriangleProperty.Area.ordinal()));

        Diagnostics tooShort = type(triangle, TriangleProperty.SideC.ordinal(), "1");
        assertTrue(tooShort.hasErrors());

        // Inside |a − b| < c < a + b the side is taken and the triangle solved.
        assertNull(type(triangle, TriangleProperty.SideC.ordinal(), "2"));
        assertNotNull(triangle.getCellValue(TriangleProperty.Area.ordinal()));
    }

    @Test
    public void aZeroSideOrAFlatAngleIsRefused() {
        AbstractFormula triangle = new TriangleSolver2(ShapeType.Triangle);
        assertTrue(type(triangle, TriangleProperty.SideA.ordinal(), "0").hasErrors());
        assertNull(triangle.getCellValue(TriangleProperty.SideA.ordinal()));
        assertTrue(type(triangle, TriangleProperty.Alpha.ordinal(), "180").hasErrors());
    }

    @Test
    public void anAngleLeavingNoRoomOrAHeightLongerThanASideIsRefused() {
        AbstractFormula triangle = new TriangleSolver2(ShapeType.Triangle);
        assertNull(type(triangle, TriangleProperty.Alpha.ordinal(), "100"));
        assertTrue(type(triangle, TriangleProperty.Beta.ordinal(), "80").hasErrors());
        assertNull(type(triangle, TriangleProperty.Beta.ordinal(), "70"));
        assertTrue(type(triangle, TriangleProperty.Gamma.ordinal(), "10").hasErrors());

        // The solids set a section triangle's cells and check a value against them.
        TriangleSolver2 section = new TriangleSolver2(ShapeType.Triangle);
        section.setCell(TriangleProperty.SideB.ordinal(), new math.FractionExpression(3));
        Range range = new Range(4);
        range.setUpperBound(Double.MAX_VALUE);
        section.constrainProperty(TriangleProperty.HeightA.ordinal(), new math.FractionExpression(4), range);
        assertEquals(3, range.getUpperBound(), 1e-9);
    }
}
