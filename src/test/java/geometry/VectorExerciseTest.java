/*
 * Checks the vector tools on sheets built by VectorToolFactory. Coordinates, lengths or an angle
 * are typed as tokens. Derived cells are read either as rendered text, which shows whether a
 * result stayed exact, or as a number. Each test picks the tool that derives the cells it reads.
 */
package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.CalcSheetBase;
import app.formula.Diagnostics;
import app.vector.VectorToolFactory;
import app.vector.VectorToolType;
import math.ExprTags;
import math.ExpressionParser;
import math.MathNode;

/** The vector tools as the dashboard opens them: VectorToolFactory builds the sheet. */
@RunWith(RobolectricTestRunner.class)
public class VectorExerciseTest {

    private static Diagnostics type(CalcSheetBase sheet, VectorQuantity cell, String... tokens) {
        return sheet.evaluate(cell.ordinal(), new ExpressionParser(tokens).parse(sheet.hasCalculations()));
    }

    /**
     * Fails with the cell's name when nothing was derived, so value and text never work on null.
     */
    private static MathNode node(CalcSheetBase sheet, VectorQuantity cell) {
        MathNode node = sheet.getCellValue(cell.ordinal());
        assertNotNull(cell + " not derived", node);
        return node;
    }

    private static double value(CalcSheetBase sheet, VectorQuantity cell) {
        return node(sheet, cell).getValue();
    }

    /**
     * Joins the rendered tokens, so results compared this way must match tag for tag.
     */
    private static String text(CalcSheetBase sheet, VectorQuantity cell) {
        return String.join("", node(sheet, cell).toStrings());
    }

    /**
     * The coordinates of u are single tokens and must be accepted; those of v are split on spaces
     * so negatives can be written "- 1", and their Diagnostics is not checked.
     */
    private static CalcSheetBase twoVectors(VectorToolType tool, String[] u, String[] v) {
        CalcSheetBase sheet = VectorToolFactory.createTool(tool);
        assertNull(type(sheet, VectorQuantity.UxCoordinate, u[0]));
        assertNull(type(sheet, VectorQuantity.UyCoordinate, u[1]));
        type(sheet, VectorQuantity.VxCoordinate, v[0].split(" "));
        type(sheet, VectorQuantity.VyCoordinate, v[1].split(" "));
        return sheet;
    }

    @Test
    public void lengthOfATypedVector() {
        CalcSheetBase sheet = VectorToolFactory.createTool(VectorToolType.VectorLengthTwoDimensional);
        assertNull(type(sheet, VectorQuantity.UxCoordinate, "3"));
        assertNull(type(sheet, VectorQuantity.UyCoordinate, "4"));
        // √(3² + 4²) = 5 is rendered as a plain integer, and the length cell has calculation
        // steps.
        assertEquals("5", text(sheet, VectorQuantity.ULength));
        assertTrue(sheet.getCalculations(VectorQuantity.ULength.ordinal()).size() > 0);
    }

    @Test
    public void sumAndDifferenceOfTwoVectors() {
        CalcSheetBase sheet = twoVectors(VectorToolType.VectorSumAndDifferenceTwoDimensional,
                new String[] { "1", "2" }, new String[] { "3", "4" });
        // u + v = (1 + 3, 2 + 4) and u − v = (1 − 3, 2 − 4), rendered with the sheet's bracket
        // spacing.
        assertEquals("[ 4,  6 ]", text(sheet, VectorQuantity.UVSum));
        assertEquals("[ -2,  -2 ]", text(sheet, VectorQuantity.UVDifference));
    }

    @Test
    public void dotProductAndAngleOfTwoVectors() {
        CalcSheetBase sheet = twoVectors(VectorToolType.VectorScalarProductTwoDimensional,
                new String[] { "1", "2" }, new String[] { "3", "4" });
        // 1 · 3 + 2 · 4 = 11, with |u| = √5 and |v| = 5.
        assertEquals(11, value(sheet, VectorQuantity.UVScalarProduct), 1e-9);
        // cos α = 11 / (√5 · 5)
        assertEquals(Math.toDegrees(Math.acos(11 / (Math.sqrt(5) * 5))), value(sheet, VectorQuantity.AngleBetweenUAndV), 1e-4);
    }

    @Test
    public void perpendicularAndOppositeVectors() {
        CalcSheetBase sheet = twoVectors(VectorToolType.VectorScalarProductTwoDimensional,
                new String[] { "2", "1" }, new String[] { "- 1", "2" });
        // (2, 1)·(−1, 2) = −2 + 2 = 0, so the angle is 90°, and the cross product cell holds 2 · 2
        // − 1 · (−1) = 5.
        assertEquals(0, value(sheet, VectorQuantity.UVScalarProduct), 1e-9);
        assertEquals(90, value(sheet, VectorQuantity.AngleBetweenUAndV), 1e-9);
        assertEquals(5, value(sheet, VectorQuantity.UVCrossProduct), 1e-9);

        sheet = twoVectors(VectorToolType.VectorScalarProductTwoDimensional,
                new String[] { "1", "1" }, new String[] { "- 2", "- 2" });
        // (1, 1)·(−2, −2) = −4 = −|u||v|, so the angle is 180°, and 1 · (−2) − 1 · (−2) = 0.
        assertEquals(-4, value(sheet, VectorQuantity.UVScalarProduct), 1e-9);
        assertEquals(180, value(sheet, VectorQuantity.AngleBetweenUAndV), 1e-9);
        assertEquals(0, value(sheet, VectorQuantity.UVCrossProduct), 1e-9);
    }

    @Test
    public void zeroVectorHasNoAngle() {
        CalcSheetBase sheet = twoVectors(VectorToolType.VectorScalarProductTwoDimensional,
                new String[] { "0", "0" }, new String[] { "1", "1" });
        assertEquals(0, value(sheet, VectorQuantity.ULength), 1e-9);
        assertEquals(0, value(sheet, VectorQuantity.UVScalarProduct), 1e-9);
        // With |u| = 0 the cosine would divide by zero; the test expects NaN in the angle cell
        // rather than a refused entry.
        assertTrue(Double.isNaN(value(sheet, VectorQuantity.AngleBetweenUAndV)));
    }

    @Test
    public void lengthsStayExactInTwoAndThreeDimensions() {
        CalcSheetBase sheet = VectorToolFactory.createTool(VectorToolType.VectorLengthTwoDimensional);
        type(sheet, VectorQuantity.UxCoordinate, "1");
        type(sheet, VectorQuantity.UyCoordinate, "2");
        // √(1 + 4) is kept as a root tag, while its numeric value is still √5.
        assertTrue(Arrays.asList(node(sheet, VectorQuantity.ULength).toStrings()).contains(ExprTags.sqrtStart));
        assertEquals(Math.sqrt(5), value(sheet, VectorQuantity.ULength), 1e-12);

        sheet = VectorToolFactory.createTool(VectorToolType.VectorLengthThreeDimensional);
        type(sheet, VectorQuantity.UxCoordinate, "2");
        type(sheet, VectorQuantity.UyCoordinate, "3");
        type(sheet, VectorQuantity.UzCoordinate, "6");
        // √(4 + 9 + 36) = √49 = 7 comes out as a plain integer.
        assertEquals("7", text(sheet, VectorQuantity.ULength));
    }

    @Test
    public void productsFromLengthsAndAngle() {
        CalcSheetBase sheet = VectorToolFactory.createTool(VectorToolType.VectorScalarProductTwoDimensional);
        type(sheet, VectorQuantity.ULength, "2");
        type(sheet, VectorQuantity.VLength, "3");
        assertNull(type(sheet, VectorQuantity.AngleBetweenUAndV, "60"));
        // With the angle in degrees, u·v = 2 · 3 · cos 60° = 3 and the cross product is 2 · 3 ·
        // sin 60° = 3√3.
        assertEquals(3, value(sheet, VectorQuantity.UVScalarProduct), 1e-9);
        assertEquals(3 * Math.sqrt(3), value(sheet, VectorQuantity.UVCrossProduct), 1e-9);
    }

    @Test
    public void negativeLengthAndAngleOverHalfTurnAreRejected() {
        CalcSheetBase sheet = VectorToolFactory.createTool(VectorToolType.VectorLengthTwoDimensional);
        // The minus and the 2 are separate tokens, making a negative length that is refused and
        // leaves the cell empty.
        assertTrue(type(sheet, VectorQuantity.ULength, "-", "2").hasErrors());
        assertNull(sheet.getCellValue(VectorQuantity.ULength.ordinal()));

        sheet = VectorToolFactory.createTool(VectorToolType.VectorScalarProductTwoDimensional);
        // 200 exceeds a half turn of 180°, so the angle is refused.
        assertTrue(type(sheet, VectorQuantity.AngleBetweenUAndV, "200").hasErrors());
    }
}
