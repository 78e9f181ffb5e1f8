package app.triangle2;

import static app.triangle2.SphereCalculatorTest.drawnPixels;
import static app.triangle2.TriangleSolverTest.steps;
import static app.triangle2.TriangleSolverTest.text;
import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.diagram.ShapeViewFactory;

/**
 * The pyramids and the spherical segment as ShapeFactory opens them: typed cells give the volume,
 * and the solid is drawn by the view ShapeViewFactory opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PyramidSolversTest {

    /**
     * Returns the painted pixel count of the view the screen opens for this solid.
     */
    private static int drawn(ShapeType type, AbstractFormula figure) {
        return drawnPixels(ShapeViewFactory.createShapeView(type, RuntimeEnvironment.getApplication(), figure, false));
    }

    @Test
    public void squarePyramidFromBaseEdgeAndHeight() {
        AbstractFormula pyramid = ShapeFactory.createFigure(ShapeType.SquarePyramid);
        assertNull(type(pyramid, QuadPyramidQuantity.SideLength.ordinal(), "3"));
        assertNull(type(pyramid, QuadPyramidQuantity.Height.ordinal(), "4"));
        // With a = 3 and H = 4: V = 9·4/3 = 12. The base diagonal 3√2 is compared in its markup
        // form.
        assertEquals("12", text(pyramid, QuadPyramidQuantity.Volume.ordinal()));
        assertEquals("3<sqrt>2<\\sqrt>", text(pyramid, QuadPyramidQuantity.BaseDiagonal.ordinal()));
        // The count is exact, so it changes with anything that adds to or drops from
        // getFlaggedList here.
        assertEquals(5, pyramid.getFlaggedList().size());
        assertTrue(drawn(ShapeType.SquarePyramid, pyramid) > 100);
    }

    @Test
    public void hexagonalPyramidFromBaseEdgeAndHeight() {
        AbstractFormula pyramid = ShapeFactory.createFigure(ShapeType.HexagonPyramid);
        assertNull(type(pyramid, PyramidQuantity.SideLength.ordinal(), "2"));
        assertNull(type(pyramid, PyramidQuantity.Height.ordinal(), "3"));
        // With a = 2 the base is 6√3, so V = 6√3·3/3 = 6√3.
        assertEquals("6<sqrt>3<\\sqrt>", text(pyramid, PyramidQuantity.Volume.ordinal()));
        assertTrue(drawn(ShapeType.HexagonPyramid, pyramid) > 100);
    }

    @Test
    public void triangularPyramidFromBaseEdgeAndHeight() {
        AbstractFormula pyramid = ShapeFactory.createFigure(ShapeType.TriangularPyramid);
        assertNull(type(pyramid, PyramidProperty.SideLength.ordinal(), "2"));
        assertNull(type(pyramid, PyramidProperty.Height.ordinal(), "3"));
        // With a = 2 the base is √3, so V = √3·3/3 = √3.
        assertEquals("<sqrt>3<\\sqrt>", text(pyramid, PyramidProperty.Volume.ordinal()));
        assertEquals(5, pyramid.getFlaggedList().size());
        assertTrue(drawn(ShapeType.TriangularPyramid, pyramid) > 100);
    }

    /** The regular triangular pyramid's section area P₃ = hₚ·H / 2 (its triangle gave no area from a side and its height). */
    @Test
    public void triangularPyramidsSectionAreaFromBaseEdgeAndHeight() {
        AbstractFormula pyramid = ShapeFactory.createFigure(ShapeType.TriangularPyramid);
        assertNull(type(pyramid, PyramidProperty.SideLength.ordinal(), "6"));
        assertNull(type(pyramid, PyramidProperty.Height.ordinal(), "2"));
        // With a = 6 the base height hₚ is 3√3, so P₃ = 3√3·2/2 = 3√3.
        assertEquals("3<sqrt>3<\\sqrt>", text(pyramid, PyramidProperty.AreaCrossSection.ordinal()));
    }

    /** The lateral edge's angle α with the base comes from cos α, not cos β (β is the lateral height's angle). */
    @Test
    public void triangularPyramidsEdgeAngleNamesItsOwnCosine() {
        AbstractFormula pyramid = ShapeFactory.createFigure(ShapeType.TriangularPyramid);
        assertNull(type(pyramid, PyramidProperty.SideLength.ordinal(), "6"));
        assertNull(type(pyramid, PyramidProperty.Height.ordinal(), "4"));
        String lines = steps(pyramid, PyramidProperty.AngleLateralEdgeAndBase.ordinal());
        assertTrue(lines, lines.contains("cosα = <fraction>") && !lines.contains("cosβ"));
    }

    /** A lateral height no longer than the base's inradius a/(2√3) is refused as the screen types it, its sheets reset first (a = 6, h₁ = 1 was taken and gave the faces with no height). */
    @Test
    public void triangularPyramidRefusesALateralHeightWithinTheBase() {
        AbstractFormula pyramid = ShapeFactory.createFigure(ShapeType.TriangularPyramid);
        assertNull(type(pyramid, PyramidProperty.SideLength.ordinal(), "6"));
        // The inradius for a = 6 is 6/(2√3) = √3 ≈ 1.73, so 1 is refused and 2 is taken. H = √(4 −
        // 3) = 1.
        pyramid.resetSheets();
        assertTrue(type(pyramid, PyramidProperty.LateralHeight.ordinal(), "1").hasErrors());
        assertNull(type(pyramid, PyramidProperty.LateralHeight.ordinal(), "2"));
        assertEquals("1", text(pyramid, PyramidProperty.Height.ordinal()));
    }

    @Test
    public void sphericalSegmentFromTheRadii() {
        AbstractFormula segment = ShapeFactory.createFigure(ShapeType.SphericalSegment);
        assertNull(type(segment, GeometryQuantity2.Radius.ordinal(), "5"));
        assertNull(type(segment, GeometryQuantity2.RadiusLarge.ordinal(), "4"));
        assertNull(type(segment, GeometryQuantity2.RadiusSmall.ordinal(), "3"));
        // The cut planes lie √(25 − 16) = 3 and √(25 − 9) = 4 from the centre, so h = 1. Area =
        // 2π·5·1 + 16π + 9π = 35π. V = (πh/6)·(3·16 + 3·9 + 1) = 76π/6 = 38π/3.
        assertEquals("1", text(segment, GeometryQuantity2.Height.ordinal()));
        assertEquals("35π", text(segment, GeometryQuantity2.Area.ordinal()));
        assertEquals("<fraction><counter>38<\\counter><denominator>3<\\denominator><\\fraction>π",
                text(segment, GeometryQuantity2.Volume.ordinal()));
        assertTrue(drawn(ShapeType.SphericalSegment, segment) > 100);
    }

    /** The segment's base radius from R, the other radius and h shows 2·h before the inner root (it read √(9 − 1 + √16), √12 for 4). */
    @Test
    public void aSegmentsRadiusFromTheOtherShowsTwiceTheHeightBeforeTheInnerRoot() {
        AbstractFormula segment = ShapeFactory.createFigure(ShapeType.SphericalSegment);
        assertNull(type(segment, GeometryQuantity2.Radius.ordinal(), "5"));
        assertNull(type(segment, GeometryQuantity2.RadiusSmall.ordinal(), "3"));
        assertNull(type(segment, GeometryQuantity2.Height.ordinal(), "1"));
        // r₁ = √(r₂² − h² + 2h·√(R² − r₂²)) = √(9 − 1 + 2·4) = √16 = 4.
        assertEquals("4", text(segment, GeometryQuantity2.RadiusLarge.ordinal()));
        assertTrue(steps(segment, GeometryQuantity2.RadiusLarge.ordinal()).contains(
                "r₁ = <sqrt>3<pow>2<\\pow> - 1<pow>2<\\pow> + 2*1*<sqrt>5<pow>2<\\pow> - 3<pow>2<\\pow><\\sqrt><\\sqrt>\n"));
    }
}
