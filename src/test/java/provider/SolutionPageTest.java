/*
 * Builds the solution page the way the solver screen does for the algebra category. A GCD
 * presenter gets numbers typed into its input cells, then SessionFactory makes the page for one
 * result cell. The tests check the row order: a "Wynik" header, the result, a "Rozwiązanie"
 * header, the factor tables, the product of common factors and the result again. They also check
 * switching to another result and a result that has no data yet.
 */
package provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cell.Row;
import app.cell.RowType;
import app.factory5.LoaderFactory;
import app.factory5.SessionFactory;
import geometry.EllipseFigure;
import geometry.FactorCalculator;
import i18n.Messages;
import sum.Presenter;
import sumAlt.ListItem;

/**
 * The solution page of a computed value, built as the solver screen opens it for the algebra
 * category (the GCD screen's presenter, then SessionFactory's page for the tapped row).
 */
@RunWith(RobolectricTestRunner.class)
public class SolutionPageTest {

    /**
     * The application context is passed to both factories.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Selects the row whose index equals the cell's ordinal, then enters the keys one character at
     * a time. Advancing the looper clock by 500 ms runs work the presenter delays after typing.
     */
    private static void type(Presenter screen, EllipseFigure cell, String keys) {
        for (Object o : screen.getRows(null)) {
            Row row = (Row) o;
            if (row.getIndex() == cell.ordinal()) screen.selectRow(row);
        }
        for (char key : keys.toCharArray()) screen.insertSymbol(String.valueOf(key));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Labels are joined with spaces, so contains(" 12 ") matches 12 only as a whole label between
     * two others.
     */
    private static String labels(Object row) {
        return String.join(" ", ((Row) row).getLabels());
    }

    /**
     * Takes the last label, trimmed; a row without labels would throw here.
     */
    private static String last(Object row) {
        String[] labels = ((Row) row).getLabels();
        return labels[labels.length - 1].trim();
    }

    /**
     * Fills the three number cells in order, so Number1, Number2 and Number3 hold a, b and c.
     */
    private Presenter gcdOf(String a, String b, String c) {
        Presenter screen = new LoaderFactory().create(FactorCalculator.Mode.Gcd, context);
        type(screen, EllipseFigure.Number1, a);
        type(screen, EllipseFigure.Number2, b);
        type(screen, EllipseFigure.Number3, c);
        return screen;
    }

    @Test
    public void aComputedValueShowsItsResultThenItsSteps() {
        Presenter screen = gcdOf("12", "18", "30");
        // Result1And2 is the GCD of the first two numbers: 12 = 2·2·3 and 18 = 2·3·3 share 2·3,
        // giving 6.
        ListItem page = new SessionFactory().create(screen.getFormula(), EllipseFigure.Result1And2.ordinal(), context);

        List rows = page.getFormulaRows();
        assertEquals(RowType.Header, ((Row) rows.get(0)).getType());
        assertEquals(Messages.translate("Wynik"), ((Row) rows.get(0)).getText());
        assertEquals(labels(rows.get(1)), "6", last(rows.get(1)));
        assertEquals(Messages.translate("Rozwiązanie"), ((Row) rows.get(2)).getText());
        // The factor tables of 12 and 18 come before the product of the common factors.
        assertTrue(labels(rows.get(3)), labels(rows.get(3)).contains(" 12 "));
        assertTrue(labels(rows.get(4)), labels(rows.get(4)).contains(" 18 "));
        // The last two rows hold the product of the common factors, 2 * 3, and the result 6.
        assertTrue(labels(rows.get(rows.size() - 2)), labels(rows.get(rows.size() - 2)).contains("2 * 3"));
        assertEquals(labels(rows.get(rows.size() - 1)), "6", last(rows.get(rows.size() - 1)));
    }

    @Test
    public void choosingAnotherValueShowsItsOwnSteps() {
        Presenter screen = gcdOf("12", "18", "30");
        ListItem page = new SessionFactory().create(screen.getFormula(), EllipseFigure.Result1And2.ordinal(), context);

        // After switching, the page reports the new index and its steps factor 18 and 30, whose
        // GCD is again 2·3 = 6.
        page.selectFormula(EllipseFigure.Result2And3.ordinal());
        assertEquals(EllipseFigure.Result2And3.ordinal(), page.getSelectedIndex());
        List rows = page.getFormulasFor(EllipseFigure.Result2And3.ordinal());
        assertTrue(labels(rows.get(3)), labels(rows.get(3)).contains(" 18 "));
        assertTrue(labels(rows.get(4)), labels(rows.get(4)).contains(" 30 "));
    }

    @Test
    public void aValueNotYetComputedSaysItHasNoData() {
        // Nothing is typed, so the chosen result has no value to explain.
        Presenter screen = new LoaderFactory().create(FactorCalculator.Mode.Gcd, context);
        ListItem page = new SessionFactory().create(screen.getFormula(), EllipseFigure.Result1And2.ordinal(), context);

        List rows = page.getFormulaRows();
        // Without data the page has only two rows: the "Brak danych" title and a line saying the
        // parameter has no data.
        assertEquals(2, rows.size());
        assertEquals(Messages.translate("Brak danych"), ((Row) rows.get(0)).getText());
        assertEquals(Messages.translate("Parametr nie posiada danych"), labels(rows.get(1)));
    }
}
