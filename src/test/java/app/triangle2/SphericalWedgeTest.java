/*
 * Checks SphericalWedge the same way: values are typed by cell index through TriangleSolverTest's
 * type helper, with null meaning accepted, and derived cells are read back as text. The tests
 * solve forward from radius and angle and recover radius and angle from the areas or the volume.
 * They also refuse impossible values, and the first test draws SphereView2 from the solver.
 */
package app.triangle2;

import static app.triangle2.TriangleSolverTest.text;
import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.diagram.SphereView2;
import math.ExprTags;

/** The spherical wedge: typed radius and angle give its volume, area and lune with steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SphericalWedgeTest {

    /**
     * Cell indices are the enum ordinals, the form taken by every helper and by getCellValue.
     */
    private static final int R = SphereLuneParameter.Radius.ordinal();
    private static final int ALPHA = SphereLuneParameter.Alpha.ordinal();
    private static final int AREA = SphereLuneParameter.Area.ordinal();
    private static final int LUNE = SphereLuneParameter.AreaOfLune.ordinal();
    private static final int VOLUME = SphereLuneParameter.Volume.ordinal();

    @Test
    public void radiusAndAngleGiveVolumeAreaAndLuneWithTheWedgeDrawn() {
        SphericalWedge wedge = new SphericalWedge();
        // 90° is a quarter of 360°, so with R = 3 the volume is 36π/4 = 9π and the lune is 4π·9/4
        // = 9π. The area adds the two half-disk faces, together π·9, giving 18π.
        assertNull(type(wedge, R, "3"));
        assertNull(type(wedge, ALPHA, "90"));
        assertEquals("9π", text(wedge, VOLUME));
        assertEquals("9π", text(wedge, LUNE));
        assertEquals("18π", text(wedge, AREA));
        assertTrue(wedge.getCalculations(VOLUME).size() > 0);

        // The view that ShapeViewFactory names for the wedge draws it from the solver.
        View view = new SphereView2(RuntimeEnvironment.getApplication(), wedge);
        // Same measuring and sampling as drawnPixels in SphereCalculatorTest: 200 × 200 sampled
        // points, more than 100 of them non-white.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 600);
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        int drawn = 0;
        for (int x = 0; x < 600; x += 3) {
            for (int y = 0; y < 600; y += 3) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    drawn++;
                }
            }
        }
        assertTrue(drawn > 100);
    }

    @Test
    public void areaAndLuneGiveRadiusAndAngleBack() {
        SphericalWedge wedge = new SphericalWedge();
        // Area minus lune leaves the two half-disks, 18π − 9π = πR², so R = 3. The lune 9π over
        // the sphere's 36π is a quarter, giving 90°.
        assertNull(type(wedge, AREA, "18", ExprTags.piSymbol));
        assertNull(type(wedge, LUNE, "9", ExprTags.piSymbol));
        assertEquals("3", text(wedge, R));
        assertEquals("90", text(wedge, ALPHA));
        assertEquals("9π", text(wedge, VOLUME));
    }

    @Test
    public void volumeAndRadiusGiveTheAngle() {
        SphericalWedge wedge = new SphericalWedge();
        // The volume 9π over the whole ball 4/3·π·27 = 36π is a quarter, so α = 90, which then
        // gives the area 18π.
        assertNull(type(wedge, R, "3"));
        assertNull(type(wedge, VOLUME, "9", ExprTags.piSymbol));
        assertEquals("90", text(wedge, ALPHA));
        assertEquals("18π", text(wedge, AREA));
    }

    @Test
    public void valuesOutsideTheSphereAreRefused() {
        SphericalWedge wedge = new SphericalWedge();
        assertTrue(type(wedge, R, "0").hasErrors());
        assertTrue(type(wedge, ALPHA, "400").hasErrors());
        // Only this radius is kept, so the lune is checked against the sphere of radius 1, and the
        // refused lune leaves its cell empty.
        assertNull(type(wedge, R, "1"));
        // A lune larger than the whole surface (4π for R = 1) is refused.
        assertTrue(type(wedge, LUNE, "13").hasErrors());
        assertNull(wedge.getCellValue(LUNE));
    }
}
