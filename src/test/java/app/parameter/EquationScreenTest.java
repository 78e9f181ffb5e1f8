/*
 * Opens equation and linear function screens from the dashboard, types on their keypad and checks
 * both the rows the presenter computes and the solution pages they open. Helpers force layouts and
 * advance the main looper after each tap, because evaluations and page changes land there. The
 * solution button is driven by touch events, while rows are clicked. Other tests cover the text of
 * each linear form's analysis (read with its markup flattened), a graph card that keeps its place
 * across a night-mode recreate, a graph drawn on a very narrow screen, and when the solution
 * button becomes visible.
 */
package app.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.cell.ItemState;
import app.cell.Row;
import app.keypad.Key;
import app.promo.AppConfig;
import app.settings.Category;
import geometry.GeometryQuantity;
import app.solution2.SolutionFragment;
import app.solution2.SolutionLogAdapter;
import i18n.Messages;
import main.common.mathlab.R;
import nan.mathstudio.step.NewMainActivity;

/**
 * The screens whose every input is one expression, as the dashboard opens them: the equation is
 * the main row (the task's visible slot), typed on the keypad, and the solution button opens the
 * whole solution, whose answer comes first; the linear function's free form takes the typed
 * formula into its main row and lists its other values under the additional options, and its
 * other forms take their values row by row and open the line's analysis.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EquationScreenTest {

    /**
     * Runs after every test and clears restricted products, so that the unlock one test sets does
     * not carry into the next.
     */
    @After
    public void lock() {
        AppConfig.setRestrictedProducts(null);
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that becomes due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Same fixed 720×1280 px layout as in the other screen tests, followed by a run of the
     * looper's due tasks.
     */
    private static void layout(NewMainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        idle(0);
    }

    /**
     * Depth-first search over attached views for a TextView showing exactly this text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the list row (a RecyclerView's child) that holds a text view showing text. */
    private static void tapRow(View root, String text) {
        View found = find(root, text);
        assertNotNull(text, found);
        View row = found;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Only the looper runs here. Callers lay out again when a new page must be measured.
        idle(0);
    }

    /** Opens a screen of a dashboard category as the taps open it. */
    private static NewMainActivity open(Category category, String screen) {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        layout(activity);
        tapRow(activity.getWindow().getDecorView(), category.getDisplayName());
        layout(activity);
        tapRow(activity.getWindow().getDecorView(), Messages.translate(screen));
        layout(activity);
        return activity;
    }

    /** The solution button takes a tap (down and up), not a click. */
    private static void tapSolutionButton(NewMainActivity activity) {
        View button = activity.findViewById(R.id.solution_button);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void anEquationTypedOnTheKeypadIsSolvedStepByStep() {
        NewMainActivity activity = open(Category.EquationsAndInequations, "Równania i nierówności");

        // getCurrentPage is cast straight to PresentationFragment: the open helper has just landed
        // on the screen.
        PresentationFragment screen = (PresentationFragment) activity.getCurrentPage();
        List<Row> main = screen.presenter.getMainRows();
        // An equation screen has exactly one main row, and it takes the whole equation.
        assertEquals(1, main.size());
        // Each key is tapped by its label: 2x+3=7.
        for (String key : new String[]{"2", "x", "+", "3", "=", "7"}) {
            tapRow(activity.findViewById(R.id.keyboard_list), key);
        }
        idle(500);
        // The row turns Calculated only after the delayed evaluation that idle(500) lets run.
        assertEquals(ItemState.Calculated, main.get(0).getState());

        layout(activity);
        tapSolutionButton(activity);
        layout(activity);

        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof SolutionFragment);
        RecyclerView solution = activity.findViewById(R.id.parameter_list);
        List rows = ((SolutionLogAdapter) solution.getAdapter()).getItems();
        // The first item is skipped and the second holds the answer. 2x + 3 = 7 gives x = 2,
        // compared with spaces removed.
        assertEquals("x=2", String.join("", ((Row) rows.get(1)).getLabels()).replace(" ", ""));
        // The calculations section's heading must be on the page as well.
        assertNotNull(find(activity.getWindow().getDecorView(), Messages.translate("Obliczenia")));
    }

    @Test
    public void aLineTypedInFreeFormGivesItsValueAtX() {
        NewMainActivity activity = open(Category.LinearFunction, "Postać dowolna");

        PresentationFragment screen = (PresentationFragment) activity.getCurrentPage();
        for (String key : new String[]{"2", "x", "+", "3"}) {
            tapRow(activity.findViewById(R.id.keyboard_list), key);
        }
        idle(500);
        List<Row> main = screen.presenter.getMainRows();
        assertEquals(1, main.size());
        // The main row holds the typed formula, with its label tokens joined and spaces removed.
        assertEquals("2x+3", String.join("", main.get(0).getLabels()).replace(" ", ""));

        // Reveals the additional rows, such as the point's x and the value at it.
        activity.findViewById(R.id.show_hide_parameters).performClick();
        layout(activity);
        List<Row> rows = screen.presenter.getRows(null);
        Row x = null;
        Row value = null;
        // Rows are matched by index against GeometryQuantity ordinals, not by their position in
        // the list.
        for (Row row : rows) {
            if (row.getIndex() == GeometryQuantity.PointX.ordinal()) x = row;
            if (row.getIndex() == GeometryQuantity.PointYValue.ordinal()) value = row;
        }
        RecyclerView parameters = activity.findViewById(R.id.parameter_list);
        // The adapter position is taken to be the row's place in the presenter's list.
        parameters.findViewHolderForAdapterPosition(rows.indexOf(x)).itemView.performClick();
        idle(0);
        tapRow(activity.findViewById(R.id.keyboard_list), "2");
        idle(500);
        assertEquals(ItemState.Calculated, value.getState());
        // 2·2 + 3 = 7.
        assertEquals("7", String.join(" ", value.getLabels()));

        layout(activity);
        // Tapping the calculated value opens that value's solution.
        parameters.findViewHolderForAdapterPosition(rows.indexOf(value)).itemView.performClick();
        layout(activity);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof SolutionFragment);

        // The solution button opens the line's whole analysis.
        activity.onBackPressed();
        layout(activity);
        tapSolutionButton(activity);
        layout(activity);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof SolutionFragment);
        assertNotNull(find(activity.getWindow().getDecorView(), Messages.translate("Postać kierunkowa")));
    }

    /**
     * Types each row's keys into the linear function's form ("end" leaves a point's x for its y),
     * taps the solution button and gives the analysis' lines, fractions as a/b, colours and other
     * tags left out.
     */
    private static String lineAnalysis(String form, String[]... rows) {
        NewMainActivity activity = open(Category.LinearFunction, form);

        PresentationFragment screen = (PresentationFragment) activity.getCurrentPage();
        RecyclerView parameters = activity.findViewById(R.id.parameter_list);
        RecyclerView keyboard = activity.findViewById(R.id.keyboard_list);
        // Row 1 of the keyboard model is searched for the key labelled "end". Its index there is
        // clicked as the keyboard's adapter position.
        List<Key> keys = screen.keyboardModel.getRow(1);
        for (int i = 0; i < rows.length; i++) {
            // Row i of the form takes the i-th group of keys.
            parameters.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle(0);
            for (String key : rows[i]) {
                // "end" cannot be found by tapRow, so it is clicked by its position in the
                // keyboard model.
                if (key.equals("end")) {
                    for (int k = 0; k < keys.size(); k++) {
                        if (keys.get(k).getLabel().equals("end")) keyboard.findViewHolderForAdapterPosition(k).itemView.performClick();
                    }
                } else {
                    tapRow(keyboard, key);
                }
            }
            // Lets the row evaluate before the next row is selected.
            idle(500);
            layout(activity);
        }

        tapSolutionButton(activity);
        layout(activity);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof SolutionFragment);
        RecyclerView solution = activity.findViewById(R.id.parameter_list);
        StringBuilder text = new StringBuilder();
        for (Object row : ((SolutionLogAdapter) solution.getAdapter()).getItems()) {
            String[] labels = ((Row) row).getLabels();
            // Items with null labels are skipped.
            if (labels != null) text.append(String.join("", labels)).append('\n');
        }
        // Three passes run in order: colour tags are dropped together with their integer, each
        // fraction becomes counter/denominator, and any other tag is removed. For example, a
        // fraction with counter 5 and denominator 2 reads 5/2. The fraction pattern is lazy, so a
        // fraction inside a fraction is not flattened cleanly here.
        return text.toString().replaceAll("<colorN>-?\\d+<\\\\colorN>", "")
                .replaceAll("<fraction><counter>(.*?)<\\\\counter><denominator>(.*?)<\\\\denominator><\\\\fraction>", "$1/$2")
                .replaceAll("<[^>]*>", "");
    }

    @Test
    public void eachLinearFormOpensItsLinesAnalysis() {
        // Slope form with a = −2 and b = 5: −2x + 5 = 0 gives x0 = 5/2, and the line meets the
        // y-axis at (0, 5).
        String slope = lineAnalysis("Postać kierunkowa", new String[]{"−", "2"}, new String[]{"5"});
        assertTrue(slope, slope.contains("x0  =  5/2") && slope.contains("P = (0,  5)"));
        // A = 2, B = −4, C = 8: 2x − 4y + 8 = 0 gives y = 1/2·x + 2, and its zero is x0 = −4.
        String general = lineAnalysis("Postać ogólna", new String[]{"2"}, new String[]{"−", "4"}, new String[]{"8"});
        assertTrue(general, general.contains("f(x)  =  1/2x+2") && general.contains("x0  =  -4"));
        // A, B and C are the general form's coefficients: its point's row, and the analysis, name it Z.
        assertTrue(general, general.contains("Podaj współrzędne punktu Z") && !general.contains("punktu A"));
        // Points (−1, 4) and (2, −5): the slope is (−5 − 4) / (2 + 1) = −3, and 4 = 3 + b gives b
        // = 1. The zero is x0 = 1/3.
        String twoPoints = lineAnalysis("Dwa punkty", new String[]{"−", "1", "end", "4"}, new String[]{"2", "end", "−", "5"});
        assertTrue(twoPoints, twoPoints.contains("y = -3x+1") && twoPoints.contains("x0  =  1/3"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backOnALinesFormAfterATurnToTheDarkThemeItsCardIsDark() {
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity activity = controller.get();
        layout(activity);
        tapRow(activity.getWindow().getDecorView(), Category.LinearFunction.getDisplayName());
        layout(activity);
        tapRow(activity.getWindow().getDecorView(), Messages.translate("Postać kierunkowa"));
        layout(activity);
        // The card view is captured before the recreate, to check that the same object is placed
        // in the new activity.
        View card = ((PresentationFragment) activity.getCurrentPage()).presenter.getGraphicView();

        // Motyw = Ciemny recreates the activity in the night mode (here the device's).
        RuntimeEnvironment.setQualifiers("+night");
        // recreate gives a new activity instance, and get returns that new one.
        activity = controller.recreate().get();
        // One second of looper time runs whatever the new page posts after it starts.
        idle(1000);
        layout(activity);

        // The old card must now hang under the new activity's graphic layout.
        assertSame(activity.findViewById(R.id.graphic_layout), card.getParent());
        int background = ((BitmapDrawable) card.findViewById(R.id.expression_item_layout).getBackground()).getBitmap().getPixel(0, 0);
        // A red channel under 0x80 at the top-left pixel counts as a dark background.
        assertTrue(Integer.toHexString(background), Color.red(background) < 0x80);
    }

    @Test
    public void aQuadraticFunctionTypedInFreeFormOpensItsAnalysis() {
        // The free form is a marked row: the test's own unlock opens it (the start rebuilds the catalogue).
        AppConfig.setRestrictedProducts(Arrays.asList(Category.QuadraticFunction));
        NewMainActivity activity = open(Category.QuadraticFunction, "Postać dowolna");

        PresentationFragment screen = (PresentationFragment) activity.getCurrentPage();
        List<Row> main = screen.presenter.getMainRows();
        assertEquals(1, main.size());
        // Typed x × x + 1.
        for (String key : new String[]{"x", "×", "x", "+", "1"}) {
            tapRow(activity.findViewById(R.id.keyboard_list), key);
        }
        idle(500);
        assertEquals(ItemState.Calculated, main.get(0).getState());

        layout(activity);
        tapSolutionButton(activity);
        layout(activity);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof SolutionFragment);

        // On a screen 90 px wide the analysis' graph (added 300 ms after the page opens) still draws.
        idle(1000);
        View root = activity.getWindow().getDecorView();
        // A width of 90 px is forced after the graph has been added.
        root.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 90, 1280);
        // The graph is the graphic layout's first child.
        View graph = ((ViewGroup) activity.findViewById(R.id.graphic_layout)).getChildAt(0);
        // Bitmap.createBitmap throws on a zero width or height, so drawing here also checks that
        // the graph got a size.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theSolutionButtonWaitsForTheEquationsRelationAndRightSide() {
        NewMainActivity activity = open(Category.EquationsAndInequations, "Równania i nierówności");

        // An empty field or x×x−4 (no relation, or none on its right) has no solution to open.
        // A long press on the empty equation row opens its (still empty) solution, as it does once the row is changed.
        ((RecyclerView) activity.findViewById(R.id.main_parameter_list)).getChildAt(0).performLongClick();
        layout(activity);
        assertTrue(activity.getCurrentPage() instanceof SolutionFragment);
        activity.onBackPressed();
        layout(activity);
        View button = activity.findViewById(R.id.solution_button);
        // With the row empty the button stays hidden.
        assertEquals(View.GONE, button.getVisibility());
        // After each key, x, x×, …, x×x−4 and x×x−4=, the button must still be hidden.
        for (String key : new String[]{"x", "×", "x", "−", "4", "="}) {
            tapRow(activity.findViewById(R.id.keyboard_list), key);
            idle(500);
            assertEquals(key, View.GONE, button.getVisibility());
        }
        // "0" completes x×x−4=0, which has a relation and a right side, so the button shows.
        tapRow(activity.findViewById(R.id.keyboard_list), "0");
        idle(500);
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
