package coordinates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cell.Row;
import app.formula.CalcSheetBase;
import geometry2.ConstructionType;
import geometry2.ElementType;
import sum.Presenter;

@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemTest {

    private static Row row(Presenter screen, ElementType cell) {
        for (Object o : screen.getRows(null)) {
            if (((Row) o).getIndex() == cell.ordinal()) return (Row) o;
        }
        throw new AssertionError("no row " + cell);
    }

    /** Selects a point's row and types its two coordinates ("end" leaves the first slot). */
    private static void typePoint(Presenter screen, ElementType point, String x, String y) {
        screen.selectRow(row(screen, point));
        screen.insertSymbol(x);
        screen.insertSymbol("end");
        screen.insertSymbol(y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * A segment of two typed points, opened as ParameterPresenterFactory opens a coordinate-system
     * task: its length, midpoint and the line through both points (shown once, not as a set of the
     * line with itself).
     */
    @Test
    public void segmentOfTwoTypedPoints() {
        Presenter screen = new CoordinateSystemPresenter().create(ConstructionType.Segment, RuntimeEnvironment.getApplication());
        typePoint(screen, ElementType.PointA, "1", "2");
        typePoint(screen, ElementType.PointB, "4", "6");
        CalcSheetBase sheet = screen.getFormula();
        assertEquals(5.0, sheet.getCellValue(ElementType.LengthAB.ordinal()).getValue(), 1e-9);
        assertEquals(2.5, sheet.getCellValue(ElementType.MidpointX.ordinal()).getValue(), 1e-9);
        assertEquals(4.0, sheet.getCellValue(ElementType.MidpointY.ordinal()).getValue(), 1e-9);
        assertEquals("y = <fraction><counter>4<\\counter><denominator>3<\\denominator><\\fraction>x+"
                + "<fraction><counter>2<\\counter><denominator>3<\\denominator><\\fraction>",
                String.join("", row(screen, ElementType.LineAB).getLabels()));
    }
}
