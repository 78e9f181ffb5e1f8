/*
 * Tests the circle solver in both directions: a typed radius gives the other quantities, and an
 * area typed as the parts 16 and π gives the radius back.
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

/** The circle: a typed radius gives the diameter, the area and the perimeter in terms of π. */
@RunWith(RobolectricTestRunner.class)
public class CircleSolverTest {

    @Test
    public void radiusGivesDiameterAreaAndPerimeter() {
        CircleSolver circle = new CircleSolver();
        assertNull(type(circle, CircleQuantity2.Radius.ordinal(), "3"));
        assertEquals("6", text(circle, CircleQuantity2.Diameter.ordinal()));
        // π·3² = 9π and 2π·3 = 6π, both kept as multiples of π.
        assertEquals("9π", text(circle, CircleQuantity2.Area.ordinal()));
        assertEquals("6π", text(circle, CircleQuantity2.Perimeter.ordinal()));
        assertTrue(circle.getCalculations(CircleQuantity2.Area.ordinal()).size() > 0);
    }

    @Test
    public void anAreaInTermsOfPiGivesTheRadiusBack() {
        CircleSolver circle = new CircleSolver();
        assertNull(type(circle, CircleQuantity2.Area.ordinal(), "16", "π"));
        // 16π = πr² gives r = 4, and the perimeter is then 2π·4 = 8π.
        assertEquals("4", text(circle, CircleQuantity2.Radius.ordinal()));
        assertEquals("8π", text(circle, CircleQuantity2.Perimeter.ordinal()));
    }
}
