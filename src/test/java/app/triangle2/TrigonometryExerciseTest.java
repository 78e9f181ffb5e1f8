package app.triangle2;

import static app.triangle2.TriangleSolverTest.type;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trygonometria: a typed tangent gives the sine and cosine from sin²α + cos²α = 1. */
@RunWith(RobolectricTestRunner.class)
public class TrigonometryExerciseTest {

    @Test
    public void aTangentGivesSineAndCosineBelowOne() {
        // tg α = 2: sin²α = 4/5 and cos²α = 1/5, not 5 and 5/4
        TrigonometryExercise trig = new TrigonometryExercise();
        type(trig, AngleMode.Tangent.ordinal(), "2");
        // Only magnitudes are checked, so either sign of the root passes, and cos²α = 1/(1 + tg²α)
        // = 1/5.
        assertEquals(2 / Math.sqrt(5), Math.abs(trig.getCellValue(AngleMode.Sine.ordinal()).getValue()), 1e-9);
        assertEquals(1 / Math.sqrt(5), Math.abs(trig.getCellValue(AngleMode.Cosine.ordinal()).getValue()), 1e-9);
    }
}
