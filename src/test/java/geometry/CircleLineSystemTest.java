/*
 * Checks three circle constructions on sheets opened the way the construction screen opens them.
 * Points and a radius are entered by cell, a line is entered as an equation, and the derived
 * coordinates are read back. Each test enters every input before reading anything. A cell that
 * holds two solutions is read twice: getCellValue gives the first and getLinkedCell gives the
 * second, and the assertions fix which solution comes first.
 */
package geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.formula.CalcSheetBase;
import app.formula.Relation;
import app.presenter3.ConstructionInputHandler;
import math.ExpressionParser;
import math.MathNode;

/**
 * The circle constructions whose points come from EquationSolver3 (a line with a circle, two
 * lines) or from QuadraticSteps (two points and a radius), typed as the construction screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleLineSystemTest {

    /**
     * Builds the handler for the given construction with the Robolectric application as its
     * context and returns the sheet it holds, which is why the class runs under
     * RobolectricTestRunner.
     */
    private static CalcSheetBase open(CircleConstruction.ConstructionType type) {
        return new ConstructionInputHandler(type, RuntimeEnvironment.getApplication()).getTask();
    }

    /**
     * Tokens must be separated by single spaces, since each piece becomes one keypad token: "- x +
     * 1" yields four tokens.
     */
    private static MathNode typed(String tokens) {
        return new ExpressionParser(tokens.split(" ")).parse(true);
    }

    /**
     * Sends both coordinates of a point to the sheet in one call, keyed by the cell's ordinal.
     */
    private static void point(CalcSheetBase sheet, GeometryProperty cell, String x, String y) {
        sheet.computeFunction(cell.ordinal(), typed(x), typed(y));
    }

    private static double value(CalcSheetBase sheet, GeometryProperty cell) {
        MathNode node = sheet.getCellValue(cell.ordinal());
        assertNotNull(cell + " not derived", node);
        return node.getValue();
    }

    /**
     * Reads the second of two solutions; the assertion names the cell when the sheet linked no
     * second value to it.
     */
    private static double other(CalcSheetBase sheet, GeometryProperty cell) {
        MathNode node = sheet.getLinkedCell(cell.ordinal());
        assertNotNull(cell + " has no second value", node);
        return node.getValue();
    }

    @Test
    public void aLineCrossesTheCircleInTheTwoPointsOfTheSystem() {
        // x² + y² = 25 and y = −x + 1 (distance √½ from the centre): (−3, 4) and (4, −3)
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.CircleAndLine);
        point(sheet, GeometryProperty.Midpoint, "0", "0");
        sheet.evaluate(GeometryProperty.Radius.ordinal(), typed("5"));
        // Substituting y = 1 − x into x² + y² = 25 gives x² − x − 12 = 0, so x = −3 or 4 and y = 4
        // or −3; the first pair is expected in the cell itself and the second in its linked cell.
        sheet.computeComparison(GeometryProperty.RandomLine.ordinal(), typed("y"), typed("- x + 1"), Relation.Equal);
        assertEquals(-3, value(sheet, GeometryProperty.PointAX), 1e-12);
        assertEquals(4, value(sheet, GeometryProperty.PointAY), 1e-12);
        assertEquals(4, other(sheet, GeometryProperty.PointAX), 1e-12);
        assertEquals(-3, other(sheet, GeometryProperty.PointAY), 1e-12);
    }

    @Test
    public void theReflectionLineMeetsTheLineThroughTheCentreAtHalfWay() {
        // centre (0, 0) reflected about y = −x + 3: SS' is y = x, they meet at (1.5, 1.5), S' = (3, 3)
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.ReflectAboutLine);
        point(sheet, GeometryProperty.Midpoint, "0", "0");
        sheet.evaluate(GeometryProperty.Radius.ordinal(), typed("5"));
        // The meeting point of the two lines is expected in point A and the reflected centre in
        // point B.
        sheet.computeComparison(GeometryProperty.BisectorLine.ordinal(), typed("y"), typed("- x + 3"), Relation.Equal);
        assertEquals(1.5, value(sheet, GeometryProperty.PointAX), 1e-12);
        assertEquals(1.5, value(sheet, GeometryProperty.PointAY), 1e-12);
        assertEquals(3, value(sheet, GeometryProperty.PointBX), 1e-12);
        assertEquals(3, value(sheet, GeometryProperty.PointBY), 1e-12);
    }

    @Test
    public void twoPointsAndARadiusGiveBothCentres() {
        // through (0, 5) and (5, 0) with r = 5: centres (0, 0) and (5, 5)
        CalcSheetBase sheet = open(CircleConstruction.ConstructionType.RadiusAndTwoPoints);
        point(sheet, GeometryProperty.PointA, "0", "5");
        point(sheet, GeometryProperty.PointB, "5", "0");
        sheet.evaluate(GeometryProperty.Radius.ordinal(), typed("5"));
        // The midpoint of AB is (2.5, 2.5) and half of AB is √12.5, so each centre lies √(25 −
        // 12.5) = √12.5 along the perpendicular (1, 1)/√2, at (2.5, 2.5) ∓ (2.5, 2.5): (0, 0)
        // first and (5, 5) second.
        assertEquals(0, value(sheet, GeometryProperty.MidpointX), 1e-12);
        assertEquals(0, value(sheet, GeometryProperty.MidpointY), 1e-12);
        assertEquals(5, other(sheet, GeometryProperty.MidpointX), 1e-12);
        assertEquals(5, other(sheet, GeometryProperty.MidpointY), 1e-12);
    }
}
