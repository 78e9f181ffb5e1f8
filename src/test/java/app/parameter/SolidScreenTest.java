/*
 * Opens geometry solver screens from the dashboard, types values into chosen property rows and
 * checks what the presenter derives and what the solution pages show. Rows are located by matching
 * each Row's index to a property enum's ordinal. The parameter list's adapter position is then
 * taken to be the row's place in the presenter's list. Because the dashboard lists are long,
 * tapping by text scrolls the shown list until the row is bound. Solution pages are read as plain
 * text, with square roots, powers and nested fractions flattened so that formulas can be compared
 * as strings.
 */
package app.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
import org.robolectric.annotation.Config;

import app.cell.ItemState;
import app.cell.Row;
import app.promo.AppConfig;
import app.settings.Category;
import app.solution2.SolutionLogAdapter;
import app.triangle2.ConeProperty;
import app.triangle2.CuboidProperty;
import app.triangle2.FigureProperty;
import app.triangle2.PolygonProperty;
import app.triangle2.TriangleProperty;
import i18n.Messages;
import main.common.mathlab.R;
import nan.mathstudio.step.NewMainActivity;

/**
 * A solid's solver screen as the program opens it from the dashboard's geometry list: the
 * cuboid's three edges typed on its keypad give its volume and space diagonal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SolidScreenTest {

    /**
     * Clears any unlock a test set, so it does not carry into later tests.
     */
    @After
    public void lock() {
        AppConfig.setRestrictedProducts(null);
    }

    /**
     * Advances the main looper's clock by the given time, running due tasks.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Fixed 720×1280 px layout followed by a run of the looper's due tasks.
     */
    private static void layout(NewMainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        idle(0);
    }

    /**
     * Depth-first search over attached views for a TextView with exactly this text.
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

    /**
     * Returns the first RecyclerView that is shown, found depth first. isShown also requires every
     * ancestor to be visible, which skips lists on hidden pages.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = list(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls the shown list until a row shows text, and taps that row. */
    private static void tapRow(NewMainActivity activity, String text) {
        View root = activity.getWindow().getDecorView();
        View found = find(root, text);
        for (int i = 0; found == null && i < 60; i++) {
            list(root).scrollBy(0, 400);
            layout(activity);
            found = find(root, text);
        }
        assertNotNull(text, found);
        View row = found;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle(0);
    }

    /**
     * Lays out first so that the row's view holder exists, then clicks it at its place in the
     * presenter's list.
     */
    private static void tapParameter(NewMainActivity activity, List<Row> rows, Row row) {
        layout(activity);
        RecyclerView parameters = activity.findViewById(R.id.parameter_list);
        parameters.findViewHolderForAdapterPosition(rows.indexOf(row)).itemView.performClick();
        idle(0);
    }

    /**
     * Each character is tapped as its own key. For example, "5.5" taps 5, then the decimal point,
     * then 5, and "10" taps 1 then 0. Each key press is followed by half a second, so every
     * intermediate value is evaluated.
     */
    private static void type(NewMainActivity activity, List<Row> rows, Row row, String digits) {
        tapParameter(activity, rows, row);
        View keys = activity.findViewById(R.id.keyboard_list);
        for (char digit : digits.toCharArray()) {
            View key = find(keys, String.valueOf(digit));
            while (!(key.getParent() instanceof RecyclerView)) {
                key = (View) key.getParent();
            }
            key.performClick();
            idle(500);
        }
    }

    /**
     * Throws an AssertionError naming the property when no row has its ordinal.
     */
    private static Row row(List<Row> rows, Enum<?> property) {
        for (Row row : rows) {
            if (row.getIndex() == property.ordinal()) return row;
        }
        throw new AssertionError(property.toString());
    }

    /** Opens a solid's screen from the dashboard's geometry list. */
    private static NewMainActivity open(String solid) {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        layout(activity);
        tapRow(activity, Category.GeometrySolver.getDisplayName());
        layout(activity);
        tapRow(activity, Messages.translate(solid));
        layout(activity);
        return activity;
    }

    @Test
    public void threeEdgesTypedOnTheCuboidsScreenGiveItsVolumeAndDiagonal() {
        // The solid is chosen by its translated name in the geometry list.
        NewMainActivity activity = open("Prostopadłościan");

        PresentationFragment screen = (PresentationFragment) activity.getCurrentPage();
        List<Row> rows = screen.presenter.getRows(null);
        type(activity, rows, row(rows, CuboidProperty.SideA), "2");
        type(activity, rows, row(rows, CuboidProperty.SideB), "3");
        // Edges 2, 3 and 6.
        type(activity, rows, row(rows, CuboidProperty.Height), "6");

        Row volume = row(rows, CuboidProperty.Volume);
        Row diagonal = row(rows, CuboidProperty.SpaceDiagonal);
        assertEquals(ItemState.Calculated, volume.getState());
        // 2·3·6 = 36.
        assertEquals("36", String.join(" ", volume.getLabels()));
        // √(4 + 9 + 36) = √49 = 7.
        assertEquals("7", String.join(" ", diagonal.getLabels()));
    }

    /**
     * The cone's slant height from its radius and height, and from its height and apex angle,
     * shows its formula and the values put in it before its result (it showed l = 5 and l = 4√2 alone).
     */
    @Test
    public void theConesSlantHeightShowsItsFormulaWithTheValues() {
        NewMainActivity activity = open("Stożek");
        List<Row> rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        type(activity, rows, row(rows, ConeProperty.Radius), "3");
        type(activity, rows, row(rows, ConeProperty.Height), "4");
        // Tapping the area opens a solution that goes through the slant height.
        String steps = solution(activity, rows, row(rows, ConeProperty.Area));
        // r = 3 gives d = 6, and √(36 + 4·16) / 2 = √100 / 2 = 5.
        assertTrue(steps, steps.contains("l = √(d^2 + 4*h^2)/2\nl = √(6^2 + 4*4^2)/2\nl  =  5\n"));

        activity = open("Stożek");
        rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        type(activity, rows, row(rows, ConeProperty.Height), "4");
        type(activity, rows, row(rows, ConeProperty.AngleApex), "90");
        // h = 4 and an apex angle of 90°: 4 / cos 45° = 4√2 ≈ 5.6569.
        steps = solution(activity, rows, row(rows, ConeProperty.LateralHeight));
        assertTrue(steps, steps.contains("l = h/cosα/2\nl = 4/cos90/2\nl  =  4√(2) ≈ 5.6569\n"));
    }

    /**
     * A triangle's angle from three sides, and its angle and side from the law of sines, show
     * their formula and the values put in it before the result (α showed cos α and α = 41.4096
     * alone, sin α and c their formula and result alone).
     */
    @Test
    public void theTrianglesAnglesAndSidesFromTheLawsOfCosinesAndSinesShowTheirFormulaWithTheValues() {
        NewMainActivity activity = open("Trójkąt");
        List<Row> rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        type(activity, rows, row(rows, TriangleProperty.SideA), "4");
        type(activity, rows, row(rows, TriangleProperty.SideB), "5");
        type(activity, rows, row(rows, TriangleProperty.SideC), "6");
        String steps = solution(activity, rows, row(rows, TriangleProperty.Alpha));
        // (5² + 6² − 4²) / (2·5·6) = 45/60 = 3/4. arccos 0.75 ≈ 41.4096°.
        assertTrue(steps, steps.contains("α = arccos(cosα)\n") && steps.contains("cosα  =  3/4 = 0.75\nα = arccos(3/4)\nα  =  41.4096\n"));

        activity = open("Trójkąt");
        rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        type(activity, rows, row(rows, TriangleProperty.SideA), "2");
        type(activity, rows, row(rows, TriangleProperty.SideB), "4");
        type(activity, rows, row(rows, TriangleProperty.Beta), "30");
        steps = solution(activity, rows, row(rows, TriangleProperty.SideC));
        // 2·sin 30° / 4 = 0.25. The angle is printed in radians as 1/6π.
        assertTrue(steps, steps.contains("sinα = a*sinβ/b\nsinα = 2*(sin1/6π)/4\nsinα  =  1/4 = 0.25\n"));
        // arcsin 0.25 ≈ 14.4775°, and 180 − 30 − 14.4775 = 135.5225°, the angle c faces in c =
        // a·sinγ / sinα.
        assertTrue(steps, steps.contains("c = 2*sin(135.5225)/sin(14.4775)\nc  =  "));

        activity = open("Trójkąt");
        rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        type(activity, rows, row(rows, TriangleProperty.SideA), "5");
        type(activity, rows, row(rows, TriangleProperty.SideB), "6");
        type(activity, rows, row(rows, TriangleProperty.Gamma), "50");
        // Two sides and the angle between them: the area is ½ab·sin γ, the angles follow the decimal c.
        steps = solution(activity, rows, row(rows, TriangleProperty.Area));
        // 5·6·sin 50° / 2 = 15·sin 50° ≈ 11.4907, where 50° is printed as 5/18π.
        assertTrue(steps, steps.contains("P = a*b*sinγ/2\nP = 5*6*sin50/2\nP  =  15*sin5/18π ≈ 11.4907\n"));
        // The other two angles are read from their rows' labels, joined with a space.
        assertEquals("53.9683 76.0317", String.join("", row(rows, TriangleProperty.Alpha).getLabels()) + " "
                + String.join("", row(rows, TriangleProperty.Beta).getLabels()));

        activity = open("Trójkąt");
        rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        type(activity, rows, row(rows, TriangleProperty.SideA), "5.5");
        type(activity, rows, row(rows, TriangleProperty.SideB), "6.25");
        type(activity, rows, row(rows, TriangleProperty.Gamma), "50");
        steps = solution(activity, rows, row(rows, TriangleProperty.HeightC));
        // A fraction over the decimal c stays a decimal, a·b/c = 6.8584 (it was 17187500000000000/2506035306717087).
        assertTrue(steps, steps.contains("h₃  =  6.8584*sin5/18π ≈ 5.2539\n"));
    }

    /**
     * The hypotenuse 10 typed key by key on the 30-60-90 triangle's screen gives the legs 5 and
     * 5√3 (it was refused, "Wartość musi być większa niż 0.366", by the legs of the 1 before it).
     */
    @Test
    public void theHypotenuseTypedKeyByKeyOnThe306090TrianglesScreenGivesItsLegs() {
        NewMainActivity activity = open("Trójkąt 30-60-90");
        List<Row> rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        // Key by key, the hypotenuse is 1 before it is 10.
        type(activity, rows, row(rows, TriangleProperty.SideC), "10");
        // The typed side stays an input, while the legs are derived from it.
        assertEquals(ItemState.Input, row(rows, TriangleProperty.SideC).getState());
        assertEquals("5", String.join(" ", row(rows, TriangleProperty.SideA).getLabels()));
        // c/2 = 5 and c·√3/2 = 5√3, whose label tokens carry the sqrt markup.
        assertEquals("5 <sqrt> 3 <\\sqrt>", String.join(" ", row(rows, TriangleProperty.SideB).getLabels()));
    }

    @Test
    public void theKeypadsKTypedAsTheRegularHexagonsAndDodecagonsSideGivesTheirAreasInK() {
        NewMainActivity activity = open("Sześciokąt foremny");
        List<Row> rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        // "k" is a keypad key, typed as a symbolic side.
        type(activity, rows, row(rows, PolygonProperty.Side), "k");
        assertEquals(ItemState.Calculated, row(rows, PolygonProperty.Area).getState());

        // Unlocks the solver before open, so the dodecagon's row can be opened. The @After method
        // clears it again.
        AppConfig.setRestrictedProducts(Arrays.asList(Category.GeometrySolver));
        activity = open("Dwunastokąt foremny");
        rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        // The dodecagon's rows follow FigureProperty, the hexagon's PolygonProperty.
        type(activity, rows, row(rows, FigureProperty.Side), "k");
        assertEquals(ItemState.Calculated, row(rows, FigureProperty.Area).getState());
    }

    /** Taps a row and reads its solution page, its tags put as plain text. */
    private static String solution(NewMainActivity activity, List<Row> rows, Row row) {
        tapParameter(activity, rows, row);
        layout(activity);
        // The list is read from the current page's own view, the page the tap opened.
        RecyclerView solution = activity.getCurrentPage().getFragment().getView().findViewById(R.id.parameter_list);
        StringBuilder text = new StringBuilder();
        for (Object line : ((SolutionLogAdapter) solution.getAdapter()).getItems()) {
            String[] labels = ((Row) line).getLabels();
            if (labels != null) text.append(String.join("", labels)).append('\n');
        }
        // Colour tags go first. Square roots become √(…) and powers ^ before the fractions are
        // flattened.
        String steps = text.toString().replaceAll("<colorN>-?\\d+<\\\\colorN>", "").replace("<sqrt>", "√(").replace("<\\sqrt>", ")").replace("<pow>", "^");
        // Innermost fractions first, so that a fraction in a fraction reads a/b/c.
        for (String flat = null; !steps.equals(flat); ) {
            flat = steps;
            // The tempered pattern keeps a match from reaching across another fraction's opening
            // tag, so each pass replaces only fractions with none inside them. The loop stops once
            // a pass changes nothing.
            steps = flat.replaceAll("<fraction><counter>((?:(?!<fraction>).)*?)<\\\\counter><denominator>((?:(?!<fraction>).)*?)<\\\\denominator><\\\\fraction>", "$1/$2");
        }
        // Any tag left over is removed.
        return steps.replaceAll("<[^>]*>", "");
    }
}
