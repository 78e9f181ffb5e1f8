/*
 * Checks the sphere solver by typing values into cells and reading the derived cells back. It uses
 * TriangleSolverTest's helpers: type parses the tokens and passes them to evaluate, where null
 * means the value was accepted, and text joins a derived node's strings. Each test builds a fresh
 * SphereCalculator, so no typed value carries over. One test also draws SphereView from the
 * solver.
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

import app.diagram.SphereView;
import math.ExprTags;

/** The sphere: a typed radius gives the other quantities with their steps and the sphere drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SphereCalculatorTest {

    /**
     * The view is measured and laid out at exactly 600×600 before drawing, because an unsized view
     * draws nothing. The white background makes any stroke count. Sampling every third pixel both
     * ways checks 200 × 200 = 40 000 points, so the count runs from 0 to 40 000.
     */
    static int drawnPixels(View view) {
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
        return drawn;
    }

    @Test
    public void radiusGivesVolumeAreaAndGreatCircleWithTheSphereDrawn() {
        SphereCalculator sphere = new SphereCalculator();
        // Radius 3 gives V = 4/3·π·27 = 36π, A = 4π·9 = 36π, d = 6, and the great circle's area
        // π·9 = 9π and perimeter 2π·3 = 6π.
        assertNull(type(sphere, SphereQuantity.Radius.ordinal(), "3"));
        assertEquals("36π", text(sphere, SphereQuantity.Volume.ordinal()));
        assertEquals("36π", text(sphere, SphereQuantity.Area.ordinal()));
        assertEquals("6", text(sphere, SphereQuantity.Diameter.ordinal()));
        assertEquals("9π", text(sphere, SphereQuantity.AreaGreatCircle.ordinal()));
        assertEquals("6π", text(sphere, SphereQuantity.PerimeterGreatCircle.ordinal()));
        assertTrue(sphere.getCalculations(SphereQuantity.Volume.ordinal()).size() > 0);
        // The view that ShapeViewFactory names for the sphere draws it from the solver.
        assertTrue(drawnPixels(new SphereView(RuntimeEnvironment.getApplication(), sphere)) > 100);
    }

    @Test
    public void aVolumeGivesTheRadiusBack() {
        SphereCalculator sphere = new SphereCalculator();
        // The volume is typed as 36 followed by the π token; r = ∛(3V / 4π) = ∛27 = 3, and the
        // area 4π·9 gives 36π again.
        assertNull(type(sphere, SphereQuantity.Volume.ordinal(), "36", ExprTags.piSymbol));
        assertEquals("3", text(sphere, SphereQuantity.Radius.ordinal()));
        assertEquals("36π", text(sphere, SphereQuantity.Area.ordinal()));
    }

    @Test
    public void radiusAndSegmentHeightGiveTheSegment() {
        SphereCalculator sphere = new SphereCalculator();
        // With r = 5 and h = 2, the base radius is √(h(2r − h)) = √16 = 4 and the cap is 2πrh =
        // 20π. The segment volume πh²(3r − h)/3 = 52π/3 is compared numerically.
        assertNull(type(sphere, SphereQuantity.Radius.ordinal(), "5"));
        assertNull(type(sphere, SphereQuantity.SegmentHeight.ordinal(), "2"));
        assertEquals("4", text(sphere, SphereQuantity.SegmentRadius.ordinal()));
        assertEquals("20π", text(sphere, SphereQuantity.CapArea.ordinal()));
        assertEquals(52 * Math.PI / 3, sphere.getCellValue(SphereQuantity.SegmentVolume.ordinal()).getValue(), 1e-9);
    }

    /** The cap's base radius a = √(P/π − h²): cap 20π and h = 2 give a = 4 (it multiplied the cap by π, √(20π² − 4)). */
    @Test
    public void aCapAreaAndSegmentHeightGiveTheSegmentRadius() {
        SphereCalculator sphere = new SphereCalculator();
        assertNull(type(sphere, SphereQuantity.CapArea.ordinal(), "20", ExprTags.piSymbol));
        assertNull(type(sphere, SphereQuantity.SegmentHeight.ordinal(), "2"));
        assertEquals(4, sphere.getCellValue(SphereQuantity.SegmentRadius.ordinal()).getValue(), 1e-9);
    }

    @Test
    public void aSegmentHigherThanTheSphereIsRefused() {
        SphereCalculator sphere = new SphereCalculator();
        // The radius 5 typed after the refused 0 is kept, so the height 11 exceeds the diameter
        // 10, is refused and is not stored.
        assertTrue(type(sphere, SphereQuantity.Radius.ordinal(), "0").hasErrors());
        assertNull(type(sphere, SphereQuantity.Radius.ordinal(), "5"));
        assertTrue(type(sphere, SphereQuantity.SegmentHeight.ordinal(), "11").hasErrors());
        assertNull(sphere.getCellValue(SphereQuantity.SegmentHeight.ordinal()));
    }
}
