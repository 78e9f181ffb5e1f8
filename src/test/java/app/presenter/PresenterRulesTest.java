/*
 * Builds the length converter's presenter directly, with no activity. It finds the metre and
 * centimetre rows by their unit ordinals, counts result callbacks, and selects metres so that
 * typed keys go to that row. The tests type through insertSymbol and move the main looper's clock
 * to observe the delayed evaluation, a reset, and conversion from another selected row.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cell.ItemState;
import app.cell.Row;
import app.factory4.ViewFactory;
import app.units2.LengthUnit;
import app.units2.UnitCategory;
import sum.Presenter;
import sum.ResultListener;

/**
 * The rules of the solver screens' presenter (AbstractVisualizationPresenter), through the length
 * converter's presenter as ParameterPresenterFactory builds it for the unit category.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterRulesTest {

    private Presenter screen;
    private Row metres;
    private Row centimetres;
    private int updates;

    @Before
    public void openLengthScreen() {
        screen = new ViewFactory().createPresenter(UnitCategory.Length, RuntimeEnvironment.getApplication());
        // Rows are matched on getIndex against LengthUnit ordinals, not on list position.
        for (Object o : screen.getRows(null)) {
            Row row = (Row) o;
            if (row.getIndex() == LengthUnit.Metr.ordinal()) metres = row;
            if (row.getIndex() == LengthUnit.Centymetr.ordinal()) centimetres = row;
        }
        // Only result updates are counted; cleared events are ignored.
        screen.setResultListener(new ResultListener() {
            @Override
            public void onResultsUpdated(List rows) {
                updates++;
            }

            @Override
            public void onResultsCleared() {
            }
        });
        screen.selectRow(metres);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void keysTypedWithinTheDelayAreEvaluatedOnceTogether() {
        screen.insertSymbol("2");
        idle(300);
        assertNotEquals(ItemState.Calculated, centimetres.getState());
        // Nothing has been computed 300 ms after the first key, so the delay is longer than that.
        assertEquals(0, updates);

        screen.insertSymbol("5");
        idle(300);
        // The second key restarted the 400 ms delay.
        assertNotEquals(ItemState.Calculated, centimetres.getState());
        // 300 + 200 = 500 ms after the second key is past the 400 ms delay, and 25 m = 2500 cm
        // shows both keys were evaluated together as 25.
        idle(200);
        assertEquals(ItemState.Calculated, centimetres.getState());
        assertEquals("2500", String.join(" ", centimetres.getLabels()));
        assertNotEquals(0, updates);
    }

    @Test
    public void resetClearsTypedAndComputedRows() {
        screen.insertSymbol("3");
        idle(500);
        assertEquals("300", String.join(" ", centimetres.getLabels()));

        screen.resetAll();
        // Checked with no idle, so resetAll takes effect at once.
        assertNotEquals(ItemState.Calculated, centimetres.getState());
        assertNotEquals("300", String.join(" ", centimetres.getLabels()));
        // The typed metre cell in the formula is emptied too, not only the computed centimetre
        // row.
        assertEquals(null, screen.getFormula().getCellValue(LengthUnit.Metr.ordinal()));
    }

    @Test
    public void theSelectedRowIsTheOneTyped() {
        screen.selectRow(centimetres);
        assertEquals(centimetres, screen.getSolutionRow());
        screen.insertSymbol("7");
        idle(500);
        assertEquals(ItemState.Calculated, metres.getState());
        // 7 typed into the centimetre row converts to 7 / 100 = 0.07 m.
        assertEquals("0.07", String.join(" ", metres.getLabels()));
    }
}
