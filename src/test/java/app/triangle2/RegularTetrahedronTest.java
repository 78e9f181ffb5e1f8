/*
 * Opens the regular tetrahedron through ShapeFactory and checks the cells derived from one typed
 * value (edge, base perimeter or total area), reading numeric values to 1e-9.
 */
package app.triangle2;

import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The regular tetrahedron as ShapeFactory opens it: its face triangle's quantities from the edge. */
@RunWith(RobolectricTestRunner.class)
public class RegularTetrahedronTest {

    /**
     * Edge 6: base perimeter 3·6 = 18, face area √3/4·36 = 9√3, face height √3/2·6 = 3√3. A fresh
     * figure given base perimeter 18 gives back the edge 6.
     */
    @Test
    public void edgeGivesTheFaceAndTheBaseAndBack() {
        AbstractFormula tetrahedron = ShapeFactory.createFigure(ShapeType.Tetrahedron);
        assertNull(type(tetrahedron, PyramidProperty2.SideLength.ordinal(), "6"));
        assertEquals(18, tetrahedron.getCellValue(PyramidProperty2.BasePerimeter.ordinal()).getValue(), 1e-9);
        assertEquals(9 * Math.sqrt(3), tetrahedron.getCellValue(PyramidProperty2.FaceArea.ordinal()).getValue(), 1e-9);
        assertEquals(3 * Math.sqrt(3), tetrahedron.getCellValue(PyramidProperty2.FaceHeight.ordinal()).getValue(), 1e-9);
        assertTrue(tetrahedron.getCalculations(PyramidProperty2.FaceArea.ordinal()).size() > 0);

        AbstractFormula fromBase = ShapeFactory.createFigure(ShapeType.Tetrahedron);
        assertNull(type(fromBase, PyramidProperty2.BasePerimeter.ordinal(), "18"));
        assertEquals(6, fromBase.getCellValue(PyramidProperty2.SideLength.ordinal()).getValue(), 1e-9);
    }

    /** The edge from the whole area, a = √(P·√3/3): P = 16 gives 4/⁴√3 (it gave (P·√3)³, 12288√3 for P = 16). */
    @Test
    public void theWholeAreaGivesTheEdge() {
        // The whole area is four faces, √3·a². So 16 = √3·a² gives a² = 16/√3 and a = 4/⁴√3 ≈
        // 3.04.
        AbstractFormula tetrahedron = ShapeFactory.createFigure(ShapeType.Tetrahedron);
        assertNull(type(tetrahedron, PyramidProperty2.Area.ordinal(), "16"));
        assertEquals(4 / Math.pow(3, 0.25), tetrahedron.getCellValue(PyramidProperty2.SideLength.ordinal()).getValue(), 1e-9);
    }
}
