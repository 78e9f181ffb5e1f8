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

    /** A cell's steps, one line each, colour tags left out. */
    static String steps(AbstractFormula figure, int cell) {
        math.LineList steps = figure.getCalculations(cell);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < steps.size(); i++) {
            if (steps.getItem(i).getParts() != null) text.append(String.join("", steps.getItem(i).getParts())).append('\n');
        }
        return text.toString().replaceAll("<colorN>[^<]*<\\\\colorN>", "").replaceAll("<\\\\?color>", "");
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

        // The height to the hypotenuse with an acute angle: b = h / sin α, then the law of sines.
        AbstractFormula heightAndAngle = ShapeFactory.createFigure(ShapeType.RightTriangle);
        assertNull(type(heightAndAngle, TriangleProperty.HeightC.ordinal(), "3"));
        assertNull(type(heightAndAngle, TriangleProperty.Alpha.ordinal(), "30"));
        assertEquals(6, heightAndAngle.getCellValue(TriangleProperty.SideB.ordinal()).getValue(), 1e-9);
        assertEquals(4 * Math.sqrt(3), heightAndAngle.getCellValue(TriangleProperty.SideC.ordinal()).getValue(), 1e-9);
        assertTrue(type(heightAndAngle, TriangleProperty.Gamma.ordinal(), "80").hasErrors());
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

    private static int id(TriangleProperty property) {
        return property.ordinal();
    }

    private static double value(AbstractFormula figure, TriangleProperty property) {
        MathNode node = figure.getCellValue(property.ordinal());
        assertNotNull(property + " not derived", node);
        return node.getValue();
    }

    /** The 30-60-90 triangle: one side gives the rest; a side or angle that breaks its shape is refused. */
    @Test
    public void theHalfOfAnEquilateralTriangleIsSolvedFromOneSide() {
        AbstractFormula triangle = ShapeFactory.createFigure(ShapeType.HalfEquilateralTriangle);
        assertNull(type(triangle, id(TriangleProperty.SideA), "3"));
        assertEquals(3 * Math.sqrt(3), value(triangle, TriangleProperty.SideB), 1e-9);
        assertEquals("6", text(triangle, id(TriangleProperty.SideC)));
        assertEquals("30", text(triangle, id(TriangleProperty.Alpha)));
        assertEquals(4.5 * Math.sqrt(3), value(triangle, TriangleProperty.Area), 1e-9);
        // The steps of b: b = a·√3, the data and the result.
        assertTrue(triangle.getCalculations(id(TriangleProperty.SideB)).size() >= 3);
        assertTrue(type(triangle, id(TriangleProperty.SideB), "4").hasErrors());
        assertNull(type(triangle, id(TriangleProperty.SideC), "6"));

        AbstractFormula byAngle = ShapeFactory.createFigure(ShapeType.HalfEquilateralTriangle);
        assertTrue(type(byAngle, id(TriangleProperty.Alpha), "45").hasErrors());
        assertNull(type(byAngle, id(TriangleProperty.SideC), "10"));
        assertEquals("5", text(byAngle, id(TriangleProperty.SideA)));

        // From the area, with TriangleSolver's steps: a = √(2P·√3 / 3).
        AbstractFormula byArea = ShapeFactory.createFigure(ShapeType.HalfEquilateralTriangle);
        assertNull(type(byArea, id(TriangleProperty.Area), "2"));
        double leg = Math.sqrt(4 / Math.sqrt(3));
        assertEquals(leg, value(byArea, TriangleProperty.SideA), 1e-9);
        assertEquals(leg * (3 + Math.sqrt(3)), value(byArea, TriangleProperty.Perimeter), 1e-9);
        assertEquals(leg * (Math.sqrt(3) - 1) / 2, value(byArea, TriangleProperty.Inradius), 1e-9);
        assertTrue(byArea.getCalculations(id(TriangleProperty.SideA)).size() >= 3);

        AbstractFormula halfSquare = ShapeFactory.createFigure(ShapeType.HalfSquareTriangle);
        assertNull(type(halfSquare, id(TriangleProperty.SideA), "2"));
        assertEquals(2 * Math.sqrt(2), value(halfSquare, TriangleProperty.SideC), 1e-9);
        assertEquals("45", text(halfSquare, id(TriangleProperty.Beta)));
        assertTrue(type(halfSquare, id(TriangleProperty.SideB), "3").hasErrors());
    }

    /** The equilateral screen: a side gives the other sides, the angles and the radii; another side length is refused. */
    @Test
    public void theEquilateralTriangleIsSolvedFromItsSide() {
        AbstractFormula triangle = ShapeFactory.createFigure(ShapeType.EquilateralTriangle);
        assertNull(type(triangle, id(TriangleProperty.SideA), "3"));
        assertEquals("3", text(triangle, id(TriangleProperty.SideC)));
        assertEquals("60", text(triangle, id(TriangleProperty.Gamma)));
        assertEquals(Math.sqrt(3) / 2, value(triangle, TriangleProperty.Inradius), 1e-9);
        assertEquals(9 * Math.sqrt(3) / 4, value(triangle, TriangleProperty.Area), 1e-9);
        assertTrue(type(triangle, id(TriangleProperty.SideB), "4").hasErrors());
    }

    /** The line before a cell's result: its formula with the values put in, colour tags left out. */
    private static String substituted(AbstractFormula figure, TriangleProperty property) {
        math.LineList steps = figure.getCalculations(id(property));
        assertNotNull(property + " has no steps", steps);
        return String.join("", steps.getItem(steps.size() - 2).getParts())
                .replaceAll("<colorN>[^<]*<\\\\colorN>", "").replaceAll("<\\\\?color>", "");
    }

    /**
     * Each value stands in its own symbol's place: the area over the side in a height (it read
     * h₁ = 2·3/6), and the sides as the law of cosines' formula names them for β.
     */
    @Test
    public void theStepsPutEachValueInItsSymbolsPlace() {
        AbstractFormula right = ShapeFactory.createFigure(ShapeType.RightTriangle);
        assertNull(type(right, id(TriangleProperty.SideA), "3"));
        assertNull(type(right, id(TriangleProperty.SideB), "4"));
        assertEquals("h₁ = <fraction><counter>2*6<\\counter><denominator>3<\\denominator><\\fraction>",
                substituted(right, TriangleProperty.HeightA));

        AbstractFormula sides = triangle("4", "5");
        assertNull(type(sides, id(TriangleProperty.SideC), "6"));
        assertEquals("cosβ = <fraction><counter>4<pow>2<\\pow> + 6<pow>2<\\pow> - 5<pow>2<\\pow><\\counter>"
                + "<denominator>2*4*6<\\denominator><\\fraction>", substituted(sides, TriangleProperty.CosineBeta));

        AbstractFormula cosine = ShapeFactory.createFigure(ShapeType.CosineTheorem);
        assertNull(type(cosine, id(TriangleProperty.SideA), "5"));
        assertNull(type(cosine, id(TriangleProperty.SideC), "8"));
        assertNull(type(cosine, id(TriangleProperty.Beta), "60"));
        assertEquals("b = <sqrt>5<pow>2<\\pow> + 8<pow>2<\\pow> - 2*5*8*cos60<\\sqrt>", substituted(cosine, TriangleProperty.SideB));
    }

    /**
     * An angle from its cosine or sine shows as a decimal, as the other solvers show theirs (it
     * read γ = 828192/10000), and so does the angle that the other two leave: the triangle's, the
     * law of sines' and the cone's section's.
     */
    @Test
    public void computedAnglesShowAsDecimals() {
        AbstractFormula sides = triangle("4", "5");
        assertNull(type(sides, id(TriangleProperty.SideC), "6"));
        assertEquals("82.8192", text(sides, id(TriangleProperty.Gamma)));

        AbstractFormula sines = ShapeFactory.createFigure(ShapeType.SineTheorem);
        assertNull(type(sines, id(TriangleProperty.SideA), "5"));
        assertNull(type(sines, id(TriangleProperty.SideB), "4"));
        assertNull(type(sines, id(TriangleProperty.Alpha), "90"));
        assertEquals("53.1301", text(sines, id(TriangleProperty.Beta)));
        assertEquals("36.8699", text(sines, id(TriangleProperty.Gamma)));

        AbstractFormula cone = ShapeFactory.createFigure(ShapeType.Cone);
        assertNull(type(cone, ConeProperty.Radius.ordinal(), "3"));
        assertNull(type(cone, ConeProperty.Height.ordinal(), "4"));
        assertEquals("73.7398", text(cone, ConeProperty.AngleApex.ordinal()));
    }

    /**
     * P = a·hA / 2 without the three sides (a side and the area gave no height, a side and its
     * height no area); a height with the sides from both ends of its side gives the third side,
     * and the three sides the angles (α is obtuse, not the acute angle of its sine).
     */
    @Test
    public void aSideWithItsHeightGivesTheAreaAndTheThirdSide() {
        AbstractFormula area = triangle("5", "4");
        assertNull(type(area, id(TriangleProperty.Area), "12"));
        assertEquals(4.8, value(area, TriangleProperty.HeightA), 1e-9);

        AbstractFormula height = new TriangleSolver2(ShapeType.Triangle);
        assertNull(type(height, id(TriangleProperty.SideA), "5"));
        assertNull(type(height, id(TriangleProperty.HeightA), "4"));
        assertEquals("10", text(height, id(TriangleProperty.Area)));

        AbstractFormula sides = new TriangleSolver2(ShapeType.Triangle);
        assertNull(type(sides, id(TriangleProperty.SideA), "12.5"));
        assertNull(type(sides, id(TriangleProperty.SideC), "5"));
        assertNull(type(sides, id(TriangleProperty.HeightA), "4"));
        assertEquals(Math.sqrt(106.25), value(sides, TriangleProperty.SideB), 1e-9);
        assertEquals("53.1301", text(sides, id(TriangleProperty.Beta)));
        assertEquals("104.0362", text(sides, id(TriangleProperty.Alpha)));
    }

    /** The Pythagorean theorem's screen is the right triangle's. */
    @Test
    public void thePythagoreanTheoremGivesTheHypotenuse() {
        AbstractFormula triangle = ShapeFactory.createFigure(ShapeType.PythagoreanTheorem);
        assertNull(type(triangle, id(TriangleProperty.SideA), "3"));
        assertNull(type(triangle, id(TriangleProperty.SideB), "4"));
        assertEquals("5", text(triangle, id(TriangleProperty.SideC)));
        assertTrue(type(triangle, id(TriangleProperty.SideC), "6").hasErrors());
    }

    /** The law of sines: two angles and a side, and two sides with the angle opposite one of them. */
    @Test
    public void theSineTheoremSolvesFromAnglesAndASide() {
        AbstractFormula angles = ShapeFactory.createFigure(ShapeType.SineTheorem);
        assertNull(type(angles, id(TriangleProperty.Alpha), "30"));
        assertNull(type(angles, id(TriangleProperty.Beta), "60"));
        assertNull(type(angles, id(TriangleProperty.SideA), "2"));
        assertEquals("90", text(angles, id(TriangleProperty.Gamma)));
        assertEquals(4, value(angles, TriangleProperty.SideC), 1e-9);
        assertEquals(2 * Math.sqrt(3), value(angles, TriangleProperty.SideB), 1e-9);
        assertTrue(angles.getCalculations(id(TriangleProperty.SideC)).size() >= 3);
        // The screen's sines: sin γ = c / 2R.
        assertEquals(1, value(angles, TriangleProperty.SineGamma), 1e-9);

        AbstractFormula sides = ShapeFactory.createFigure(ShapeType.SineTheorem);
        assertNull(type(sides, id(TriangleProperty.SideA), "2"));
        assertNull(type(sides, id(TriangleProperty.SideB), "1"));
        assertNull(type(sides, id(TriangleProperty.Alpha), "90"));
        assertEquals(30, value(sides, TriangleProperty.Beta), 1e-9);
        assertEquals(Math.sqrt(3), value(sides, TriangleProperty.SideC), 1e-9);
    }

    /** An obtuse or right angle typed as its cosine on the law of cosines' screen (a cosine of 0 or below was refused). */
    @Test
    public void anObtuseAngleTypedAsItsCosineGivesTheThirdSide() {
        AbstractFormula triangle = ShapeFactory.createFigure(ShapeType.CosineTheorem);
        assertNull(type(triangle, id(TriangleProperty.SideB), "5"));
        assertNull(type(triangle, id(TriangleProperty.SideC), "8"));
        assertNull(type(triangle, id(TriangleProperty.CosineAlpha), "-", "0.5"));
        assertEquals(Math.sqrt(129), value(triangle, TriangleProperty.SideA), 1e-9);
        assertEquals(120, value(triangle, TriangleProperty.Alpha), 1e-9);
        assertTrue(type(triangle, id(TriangleProperty.CosineAlpha), "-", "1").hasErrors());
    }

    /** The law of cosines' screen: two sides and the angle between them, and a height with an angle. */
    @Test
    public void theCosineTheoremAndAHeightWithAnAngleGiveTheSides() {
        AbstractFormula triangle = ShapeFactory.createFigure(ShapeType.CosineTheorem);
        assertNull(type(triangle, id(TriangleProperty.SideB), "5"));
        assertNull(type(triangle, id(TriangleProperty.SideC), "8"));
        assertNull(type(triangle, id(TriangleProperty.Alpha), "60"));
        assertEquals("7", text(triangle, id(TriangleProperty.SideA)));

        // The screen's cosine row typed in place of the angle; a cosine of 1 is no triangle's.
        AbstractFormula byCosine = ShapeFactory.createFigure(ShapeType.CosineTheorem);
        assertNull(type(byCosine, id(TriangleProperty.SideB), "5"));
        assertNull(type(byCosine, id(TriangleProperty.SideC), "8"));
        assertTrue(type(byCosine, id(TriangleProperty.CosineAlpha), "1").hasErrors());
        assertNull(type(byCosine, id(TriangleProperty.CosineAlpha), "0.5"));
        assertEquals(7, value(byCosine, TriangleProperty.SideA), 1e-9);
        assertEquals(60, value(byCosine, TriangleProperty.Alpha), 1e-9);

        AbstractFormula height = ShapeFactory.createFigure(ShapeType.Triangle);
        assertNull(type(height, id(TriangleProperty.HeightA), "3"));
        assertNull(type(height, id(TriangleProperty.Beta), "30"));
        assertEquals(6, value(height, TriangleProperty.SideC), 1e-9);
    }

    /** The regular triangular pyramid asks its equilateral base for the radii, which give the lateral edge. */
    @Test
    public void theTriangularPyramidsBaseGivesItsRadiiAndLateralEdge() {
        AbstractFormula pyramid = ShapeFactory.createFigure(ShapeType.TriangularPyramid);
        assertNull(type(pyramid, PyramidProperty.SideLength.ordinal(), "3"));
        assertNull(type(pyramid, PyramidProperty.Height.ordinal(), "4"));
        assertEquals(Math.sqrt(3) / 2, pyramid.getCellValue(PyramidProperty.BaseHeightOneThird.ordinal()).getValue(), 1e-9);
        assertEquals(Math.sqrt(3), pyramid.getCellValue(PyramidProperty.BaseHeightTwoThirds.ordinal()).getValue(), 1e-9);
        assertEquals(Math.sqrt(19), pyramid.getCellValue(PyramidProperty.LateralEdge.ordinal()).getValue(), 1e-9);
    }

    /**
     * The isosceles screen: a height with a base angle gives exact sides (their area, radius and
     * cosines were 0 when the sides were rounded fractions); a third side other than the leg is refused.
     */
    @Test
    public void theIsoscelesTriangleFromItsHeightAndABaseAngle() {
        AbstractFormula triangle = ShapeFactory.createFigure(ShapeType.IsoscelesTriangle);
        assertNull(type(triangle, id(TriangleProperty.HeightA), "4"));
        assertNull(type(triangle, id(TriangleProperty.Beta), "45"));
        assertEquals(8, value(triangle, TriangleProperty.SideA), 1e-9);
        assertEquals(4 * Math.sqrt(2), value(triangle, TriangleProperty.SideC), 1e-9);
        assertEquals("16", text(triangle, id(TriangleProperty.Area)));
        assertEquals(4, value(triangle, TriangleProperty.Circumradius), 1e-9);
        assertEquals(Math.sqrt(2) / 2, value(triangle, TriangleProperty.CosineBeta), 1e-9);

        AbstractFormula sides = ShapeFactory.createFigure(ShapeType.IsoscelesTriangle);
        assertNull(type(sides, id(TriangleProperty.SideA), "6"));
        assertNull(type(sides, id(TriangleProperty.SideB), "5"));
        assertEquals("4", text(sides, id(TriangleProperty.HeightA)));
        assertTrue(type(sides, id(TriangleProperty.SideC), "7").hasErrors());
    }

    /**
     * Plane figures that can't close refuse the value with its bounds, and nothing is computed
     * from it: the isosceles triangle's legs beside its base, the right triangle's hypotenuse
     * beside a leg (the side check set no bound unless two other sides were set), the isosceles
     * trapezoid's legs beside its bases, and the triangle's third side tells both of its bounds.
     */
    @Test
    public void planeFiguresThatCantCloseRefuseTheValue() {
        AbstractFormula isosceles = ShapeFactory.createFigure(ShapeType.IsoscelesTriangle);
        assertNull(type(isosceles, id(TriangleProperty.SideA), "10"));
        assertEquals("Wartość musi być większa niż 5", type(isosceles, id(TriangleProperty.SideB), "4").joinMessages());
        assertNull(isosceles.getCellValue(id(TriangleProperty.HeightA)));

        AbstractFormula right = ShapeFactory.createFigure(ShapeType.RightTriangle);
        assertNull(type(right, id(TriangleProperty.SideA), "5"));
        assertEquals("Wartość musi być większa niż 5", type(right, id(TriangleProperty.SideC), "3").joinMessages());

        AbstractFormula trapezoid = ShapeFactory.createFigure(ShapeType.IsoscelesTrapezoid);
        assertNull(type(trapezoid, QuadrilateralProperty.SideA.ordinal(), "10"));
        assertNull(type(trapezoid, QuadrilateralProperty.SideB.ordinal(), "4"));
        assertEquals("Wartość musi być większa niż 3", type(trapezoid, QuadrilateralProperty.SideC.ordinal(), "2").joinMessages());
        assertNull(trapezoid.getCellValue(QuadrilateralProperty.Height.ordinal()));

        assertEquals("Wartość musi być większa niż 1\nWartość musi być mniejsza niż 3",
                type(triangle("1", "2"), id(TriangleProperty.SideC), "10").joinMessages());
    }

    /**
     * Solids whose section can't close refuse the edge: the cone's slant height beside its radius,
     * the frustum's beside its radii, the regular triangular pyramid's lateral edge beside its base
     * edge (longer than the base's circumradius).
     */
    @Test
    public void solidsWhoseSectionCantCloseRefuseTheEdge() {
        AbstractFormula cone = ShapeFactory.createFigure(ShapeType.Cone);
        assertNull(type(cone, ConeProperty.Radius.ordinal(), "2.5"));
        assertEquals("Wartość musi być większa niż 2.5", type(cone, ConeProperty.LateralHeight.ordinal(), "2").joinMessages());
        assertNull(cone.getCellValue(ConeProperty.Height.ordinal()));

        AbstractFormula frustum = ShapeFactory.createFigure(ShapeType.TruncatedCone);
        assertNull(type(frustum, ConeFrustumQuantity.RadiusLarge.ordinal(), "4"));
        assertNull(type(frustum, ConeFrustumQuantity.RadiusSmall.ordinal(), "1"));
        assertEquals("Wartość musi być większa niż 3", type(frustum, ConeFrustumQuantity.LateralHeight.ordinal(), "2").joinMessages());
        assertNull(frustum.getCellValue(ConeFrustumQuantity.Height.ordinal()));

        AbstractFormula pyramid = ShapeFactory.createFigure(ShapeType.TriangularPyramid);
        assertNull(type(pyramid, PyramidProperty.SideLength.ordinal(), "6"));
        assertEquals("Wartość musi być większa niż 3.4641", type(pyramid, PyramidProperty.LateralEdge.ordinal(), "2").joinMessages());
        assertTrue(type(pyramid, PyramidProperty.LateralEdge.ordinal(), "3.2").hasErrors());
        assertNull(pyramid.getCellValue(PyramidProperty.Height.ordinal()));
    }

    /** S_l = π·l·(R + r) puts the frustum's slant height between S_l/(2πR) and S_l/(2πr) (the two were swapped). */
    @Test
    public void theFrustumsLateralAreaBoundsItsSlantHeight() {
        AbstractFormula frustum = ShapeFactory.createFigure(ShapeType.TruncatedCone);
        assertNull(type(frustum, ConeFrustumQuantity.RadiusLarge.ordinal(), "4"));
        assertNull(type(frustum, ConeFrustumQuantity.AreaLateral.ordinal(), "160"));
        assertEquals("Wartość musi być większa niż 6.3662", type(frustum, ConeFrustumQuantity.LateralHeight.ordinal(), "5").joinMessages());
        assertNull(type(frustum, ConeFrustumQuantity.LateralHeight.ordinal(), "10"));

        frustum = ShapeFactory.createFigure(ShapeType.TruncatedCone);
        assertNull(type(frustum, ConeFrustumQuantity.RadiusSmall.ordinal(), "1"));
        assertNull(type(frustum, ConeFrustumQuantity.AreaLateral.ordinal(), "160"));
        assertEquals("Wartość musi być mniejsza niż 25.4648", type(frustum, ConeFrustumQuantity.LateralHeight.ordinal(), "30").joinMessages());
        assertNull(type(frustum, ConeFrustumQuantity.LateralHeight.ordinal(), "10"));
    }

    /**
     * The regular triangular pyramid's lateral edge is bounded by its base edge alone, as the
     * screen types it (its sheets reset first, so no circumradius is derived): b = 3.2 beside a = 6
     * read as a face and left the height empty.
     */
    @Test
    public void theTriangularPyramidsBaseEdgeAloneBoundsItsLateralEdge() {
        AbstractFormula pyramid = ShapeFactory.createFigure(ShapeType.TriangularPyramid);
        assertNull(type(pyramid, PyramidProperty.SideLength.ordinal(), "6"));
        pyramid.resetSheets();
        assertEquals("Wartość musi być większa niż 3.4641", type(pyramid, PyramidProperty.LateralEdge.ordinal(), "3.2").joinMessages());
    }
}
