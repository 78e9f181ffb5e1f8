/*
 * Types pairs of rounded values into solids opened through ShapeFactory, then checks one derived
 * cell against its exact value to 1e-3, or 1e-2 for one angle. The comment on each block names the
 * edge and height its inputs round.
 */
package app.triangle2;

import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Solids opened through ShapeFactory from values typed to four decimals, whose exact forms carry
 * long fractions and large radicands: each derived value is the one the typed values round.
 */
@RunWith(RobolectricTestRunner.class)
public class SolidsFromRoundedValuesTest {

    /**
     * Reads a cell's numeric value. An empty cell would throw here instead of failing an
     * assertion.
     */
    private static double value(AbstractFormula figure, int cell) {
        return figure.getCellValue(cell).getValue();
    }

    @Test
    public void solidsFromRoundedAreasAndDiagonals() {
        // edge 3, height 4
        AbstractFormula squarePrism = ShapeFactory.createFigure(ShapeType.SquarePrism);
        // 4.2426 rounds 3√2, so the edge is 3. The area 66 less the bases 2·9 leaves 48 = 4·3·H,
        // so H = 4.
        assertNull(type(squarePrism, PolyhedronProperty.Area.ordinal(), "66"));
        assertNull(type(squarePrism, PolyhedronProperty.BaseDiagonal.ordinal(), "4.2426"));
        assertEquals(4, value(squarePrism, PolyhedronProperty.Height.ordinal()), 1e-3);

        // radius 2, height 5
        AbstractFormula cylinder = ShapeFactory.createFigure(ShapeType.Cylinder);
        // 87.9646 and 62.8319 round 28π and 20π, so the bases take 8π and r = 2. Then H =
        // 20π/(2π·2) = 5.
        assertNull(type(cylinder, SolidQuantity.Area.ordinal(), "87.9646"));
        assertNull(type(cylinder, SolidQuantity.AreaLateral.ordinal(), "62.8319"));
        assertEquals(5, value(cylinder, SolidQuantity.Height.ordinal()), 1e-3);

        // edge 2, height 5
        AbstractFormula triangularPrism = ShapeFactory.createFigure(ShapeType.TriangularPrism);
        // 1.7321 rounds √3, the base height of edge 2, so the base area is √3 and H = 5√3/√3 = 5.
        // The face diagonal is √(2² + 5²).
        assertNull(type(triangularPrism, CuboidQuantity.Volume.ordinal(), "8.6603"));
        assertNull(type(triangularPrism, CuboidQuantity.BaseHeight.ordinal(), "1.7321"));
        assertEquals(Math.sqrt(29), value(triangularPrism, CuboidQuantity.FaceDiagonal.ordinal()), 1e-3);

        // edge 2, height 3
        AbstractFormula pentagonalPrism = ShapeFactory.createFigure(ShapeType.PentagonalPrism);
        // 6.8819 rounds √(25 + 10√5), the base of edge 2. 42.8321 rounds atan(3/(1 + √5)), the
        // height over the base diagonal, so H = 3 and a side face is 2·3 = 6.
        assertNull(type(pentagonalPrism, FocusVariable.BaseArea.ordinal(), "6.8819"));
        assertNull(type(pentagonalPrism, FocusVariable.SpaceDiagonalAndBaseAngle.ordinal(), "42.8321"));
        assertEquals(6, value(pentagonalPrism, FocusVariable.FaceArea.ordinal()), 1e-3);

        // edge 2, height 5: the space diagonal's angle with the height, atan(4/5)
        AbstractFormula hexagonalPrism = ShapeFactory.createFigure(ShapeType.HexagonPrism);
        assertNull(type(hexagonalPrism, CubeQuantity.SideLength.ordinal(), "2"));
        // 6.4031 rounds √41 = √(4² + H²) over the long base diagonal 2·2 = 4, so H = 5. The angle
        // is held only to 1e-2.
        assertNull(type(hexagonalPrism, CubeQuantity.SpaceDiagonal.ordinal(), "6.4031"));
        assertEquals(38.6598, value(hexagonalPrism, CubeQuantity.SpaceDiagonalAndHeightAngle.ordinal()), 1e-2);
        // edge 3, height 1: a quotient whose term overflows while it is simplified is undefined (it threw)
        AbstractFormula fromVolume = ShapeFactory.createFigure(ShapeType.HexagonPrism);
        assertNull(type(fromVolume, CubeQuantity.Height.ordinal(), "1"));
        // 23.3827 rounds 6·√3/4·9·1 = 13.5√3, so a² = 9 and the edge is 3.
        assertNull(type(fromVolume, CubeQuantity.Volume.ordinal(), "23.3827"));
        assertEquals(3, value(fromVolume, CubeQuantity.SideLength.ordinal()), 1e-3);

        // edge 2, height 3
        AbstractFormula hexagonalPyramid = ShapeFactory.createFigure(ShapeType.HexagonPyramid);
        // Both 3.4641 values round 2√3. The span across the base gives a = 2 with inradius √3, and
        // the lateral height √(H² + 3) = √12 gives H = 3, so V = (1/3)·6√3·3 = 6√3.
        assertNull(type(hexagonalPyramid, PyramidQuantity.LateralHeight.ordinal(), "3.4641"));
        assertNull(type(hexagonalPyramid, PyramidQuantity.BaseSpan.ordinal(), "3.4641"));
        assertEquals(6 * Math.sqrt(3), value(hexagonalPyramid, PyramidQuantity.Volume.ordinal()), 1e-3);
        AbstractFormula fromAngle = ShapeFactory.createFigure(ShapeType.HexagonPyramid);
        assertNull(type(fromAngle, PyramidQuantity.SideLength.ordinal(), "2"));
        // With edge 2 and height 3 the lateral edge is √13. The sine of half the angle between
        // neighbouring lateral edges is 1/√13, so 32.2042 is twice asin(1/√13).
        assertNull(type(fromAngle, PyramidQuantity.AngleLateralEdges.ordinal(), "32.2042"));
        assertEquals(3, value(fromAngle, PyramidQuantity.Height.ordinal()), 1e-3);

        // legs 3 and 5: the area by Heron's formula from a leg and its angle
        AbstractFormula rightTriangle = ShapeFactory.createFigure(ShapeType.RightTriangle);
        // 30.9638 rounds atan(3/5), the angle opposite the leg 3 when the other leg is 5, so the
        // area is 3·5/2 = 7.5.
        assertNull(type(rightTriangle, TriangleProperty.SideA.ordinal(), "3"));
        assertNull(type(rightTriangle, TriangleProperty.Alpha.ordinal(), "30.9638"));
        assertEquals(7.5, value(rightTriangle, TriangleProperty.Area.ordinal()), 1e-3);

        // edge 3, height 4: the lateral edge √(4.5 + 16)
        AbstractFormula squarePyramid = ShapeFactory.createFigure(ShapeType.SquarePyramid);
        // 4.2426 gives the edge 3 and base area 9, so H = 3·12/9 = 4. The lateral edge stands over
        // half the base diagonal, giving √(4.5 + 16).
        assertNull(type(squarePyramid, QuadPyramidQuantity.Volume.ordinal(), "12"));
        assertNull(type(squarePyramid, QuadPyramidQuantity.BaseDiagonal.ordinal(), "4.2426"));
        assertEquals(Math.sqrt(20.5), value(squarePyramid, QuadPyramidQuantity.LateralEdge.ordinal()), 1e-3);
    }
}
