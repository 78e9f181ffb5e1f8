/*
 * Drives the main activity under Robolectric as a user would: it lays the window out at a fixed
 * size, searches the view tree for rows by their text, taps them, and advances the main looper so
 * posted work runs. The helpers chain into a path from the dashboard to the square's or circle's
 * parameter screen. From there a keypad key becomes a typed value, and the computed results are
 * read back from the presenter's Row objects. The tests then check row state and labels, moves to
 * solution pages and back, layout geometry, and the pixel colours of rendered figures and icons in
 * light and night modes.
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
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import app.cell.ItemState;
import app.cell.Row;
import app.formula.ChartPaints;
import app.formula.FontStyle;
import app.settings.Category;
import app.solution2.SolutionFragment;
import app.triangle2.CircleQuantity2;
import app.triangle2.SquareQuantity;
import i18n.Messages;
import main.common.mathlab.R;
import nan.mathstudio.step.NewMainActivity;

/**
 * A figure's solver screen as the program opens it: the dashboard's geometry list, a figure's item
 * (ParameterPresenterFactory builds its presenter for the parameter screen); a value typed on the
 * screen's keypad is computed into the other rows, and a computed row opens its solution.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SolverScreenTest {

    /**
     * Moves the main looper's clock forward by millis and runs everything due by then; idle(0)
     * runs only what is already due, while the 500 ms waits after a key press are longer than the
     * 400 ms evaluation delay that PresenterRulesTest measures.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Gives every view real bounds before positions, view holders or RecyclerView children are
     * read; each navigation adds new views, so callers repeat this after every page change, and
     * the closing idle(0) runs whatever layout posted.
     */
    private static void layout(NewMainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        idle(0);
    }

    /**
     * Depth-first search in child order for the first TextView whose whole text equals text; it
     * returns null when none matches, and a label shown twice yields the one met first in tree
     * order.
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
        // Precondition: the text must lie inside a RecyclerView row, because the climb below stops
        // only at the list's direct child, which is the row view that gets the click.
        View row = found;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle(0);
    }

    private static void tapParameter(NewMainActivity activity, List<Row> rows, Row row) {
        // Lays out first so the adapter has bound a view holder at the row's position; the
        // position is the row's index in rows, so rows must be in adapter order and the row must
        // be bound, or findViewHolderForAdapterPosition gives null.
        layout(activity);
        RecyclerView parameters = activity.findViewById(R.id.parameter_list);
        parameters.findViewHolderForAdapterPosition(rows.indexOf(row)).itemView.performClick();
        idle(0);
    }

    private static NewMainActivity openTheSquare() {
        // setup() takes a fresh activity through create, start, resume and visible; each tap after
        // it is followed by a layout, so the next page's rows exist before they are searched.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        layout(activity);

        tapRow(activity.getWindow().getDecorView(), Category.GeometrySolver.getDisplayName());
        layout(activity);
        tapRow(activity.getWindow().getDecorView(), Messages.translate("Kwadrat"));
        layout(activity);
        return activity;
    }

    /** Types side 3 on the square's screen and opens its area's solution. */
    private static void sideThreeThenTheAreasSolution(NewMainActivity activity) {
        // The tests keep these Row objects and read their state and labels after the presenter
        // computes, so they rely on the presenter updating these same rows in place.
        List<Row> rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        tapParameter(activity, rows, row(rows, SquareQuantity.Side));
        tapRow(activity.findViewById(R.id.keyboard_list), "3");
        // Waits out the evaluation delay so the area is already calculated when its row is tapped,
        // which opens its solution instead of the keypad.
        idle(500);
        tapParameter(activity, rows, row(rows, SquareQuantity.Area));
    }

    private static Row row(List<Row> rows, SquareQuantity quantity) {
        for (Row row : rows) {
            // Matches getIndex against the enum ordinal rather than list position, so any row
            // order works; a missing quantity fails with its name.
            if (row.getIndex() == quantity.ordinal()) return row;
        }
        throw new AssertionError(quantity.toString());
    }

    /**
     * Window coordinates, so views under different parents compare directly; e.g. a view at (0,
     * 112) sized 720 by 300 gives Rect(0, 112, 720, 412).
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void aSideTypedOnTheSquaresScreenGivesItsArea() {
        NewMainActivity activity = openTheSquare();

        PresentationFragment screen = (PresentationFragment) activity.getCurrentPage();
        assertEquals(Messages.translate("Kwadrat"), String.valueOf(activity.getSupportActionBar().getTitle()));
        List<Row> rows = screen.presenter.getRows(null);
        Row side = row(rows, SquareQuantity.Side);
        Row area = row(rows, SquareQuantity.Area);
        tapParameter(activity, rows, side);
        tapRow(activity.findViewById(R.id.keyboard_list), "3");
        idle(500);

        assertEquals(ItemState.Calculated, area.getState());
        // Side 3 gives area 3 × 3 = 9; labels are joined with spaces because a row's labels can be
        // several tokens, as the k case below shows.
        assertEquals("9", String.join(" ", area.getLabels()));

        tapParameter(activity, rows, area);
        layout(activity);
        // A calculated row opens a SolutionFragment; on failure the message names the page
        // actually shown.
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof SolutionFragment);
        assertNotNull(find(activity.getWindow().getDecorView(), Messages.translate("Rozwiązanie")));
    }

    @Test
    public void theKeypadsKTypedAsTheSquaresSideGivesTheAreaKSquared() {
        NewMainActivity activity = openTheSquare();
        List<Row> rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        Row area = row(rows, SquareQuantity.Area);
        tapParameter(activity, rows, row(rows, SquareQuantity.Side));
        tapRow(activity.findViewById(R.id.keyboard_list), "k");
        idle(500);

        assertEquals(ItemState.Calculated, area.getState());
        // The symbolic result comes back as the four tokens k, <pow>, 2 and <\pow>; the doubled
        // backslash is only Java string escaping.
        assertEquals("k <pow> 2 <\\pow>", String.join(" ", area.getLabels()));
    }

    @Test
    public void backFromTheAreasSolutionShowsTheSquareWithItsFigure() {
        NewMainActivity activity = openTheSquare();
        PresentationFragment screen = (PresentationFragment) activity.getCurrentPage();
        List<Row> rows = screen.presenter.getRows(null);
        tapParameter(activity, rows, row(rows, SquareQuantity.Side));
        tapRow(activity.findViewById(R.id.keyboard_list), "3");
        idle(500);
        tapParameter(activity, rows, row(rows, SquareQuantity.Area));

        activity.onBackPressed();
        idle(1000);
        // The second layout measures the restored parameter screen before its figure's parent is
        // compared.
        layout(activity);

        // The very same fragment instance comes back, so its presenter and the rows read earlier
        // are still the live ones.
        assertSame(screen, activity.getCurrentPage());
        assertEquals(Messages.translate("Kwadrat"), String.valueOf(activity.getSupportActionBar().getTitle()));
        // After the solution page, the presenter's graphic view must again hang under this
        // screen's graphic_layout.
        assertSame(screen.getView().findViewById(R.id.graphic_layout), screen.presenter.getGraphicView().getParent());
        assertEquals("9", String.join(" ", row(rows, SquareQuantity.Area).getLabels()));
    }

    @Test
    public void backFromAPageOverTheAreasSolutionShowsItWithItsFigure() {
        NewMainActivity activity = openTheSquare();
        sideThreeThenTheAreasSolution(activity);
        idle(1000);
        Object solution = activity.getCurrentPage();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
        idle(0);

        activity.onBackPressed();
        idle(1000);

        assertSame(solution, activity.getCurrentPage());
        // About is opened over the solution page; coming back must restore that same page with
        // exactly one child in graphic_layout, so the figure is not attached twice.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.graphic_layout)).getChildCount());
    }

    /** Taps the shown page's formula row at a position; true when its detail shows (it is closed again). */
    private static boolean detailOf(NewMainActivity activity, int position) {
        layout(activity);
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // is scrolled to its top.
        RecyclerView list = activity.getCurrentPage().getFragment().getView().findViewById(R.id.parameter_list);
        list.getChildAt(position).performClick();
        idle(0);
        View detail = activity.findViewById(R.id.formula_detail_view);
        if (detail == null || detail.getVisibility() != View.VISIBLE) return false;
        detail.performClick();
        return true;
    }

    private static void aboutAndBack(NewMainActivity activity) {
        // Covers the current page with About and returns, so the page goes through leaving and
        // coming back before the detail checks are repeated.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
        idle(0);
        activity.onBackPressed();
        idle(1000);
    }

    @Test
    public void backOnTheSolutionAndFormulasPagesAFormulaOpensItsDetailAgain() {
        NewMainActivity activity = openTheSquare();
        sideThreeThenTheAreasSolution(activity);
        assertTrue(detailOf(activity, 3));
        aboutAndBack(activity);
        assertTrue(detailOf(activity, 3));

        ((SolutionFragment) activity.getCurrentPage()).onMenuItemClick(new RoboMenuItem(2));
        idle(0);
        assertTrue(detailOf(activity, 1));
        aboutAndBack(activity);
        assertTrue(detailOf(activity, 1));
    }

    @Test
    public void theSquaresFigureShowsAboveItsParametersAndEachValueRightOfItsName() {
        NewMainActivity activity = openTheSquare();
        idle(1000);
        layout(activity);

        Rect figure = onScreen(activity.findViewById(R.id.graphic_layout));
        Rect header = onScreen(activity.findViewById(R.id.parameters_label));
        Rect list = onScreen(activity.findViewById(R.id.scrollview));
        // Checks top-to-bottom order in window coordinates: a figure of non-zero height, then the
        // parameters header, then the scrolling list; touching edges (bottom equal to top) pass.
        assertTrue(figure + " " + header + " " + list, figure.height() > 0 && figure.bottom <= header.top && header.bottom <= list.top);
        View firstRow = ((RecyclerView) activity.findViewById(R.id.parameter_list)).getChildAt(0);
        Rect name = onScreen(firstRow.findViewById(R.id.parameter_name));
        Rect value = onScreen(firstRow.findViewById(R.id.expressionLayout));
        // In the first bound row the name must end at or before the value's left edge, so the two
        // sit side by side, not stacked.
        assertTrue(name + " " + value, name.right <= value.left);
    }

    /** The colour of the first opaque background behind a view. */
    private static int behind(View view) {
        // Climbs parents until one has a ColorDrawable background with alpha 255, skipping
        // translucent and non-colour backgrounds, so the result is the colour actually seen behind
        // the view; some ancestor must have one.
        while (!(view.getBackground() instanceof ColorDrawable) || Color.alpha(((ColorDrawable) view.getBackground()).getColor()) < 255) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-night")
    public void theDarkThemeDarkensTheScreensAndKeepsTheValuesReadable() {
        // Motyw = <Systemowy> on a device in night mode: the same night mode as Ciemny, without
        // recreating the activities that earlier tests left behind.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        layout(activity);
        int dashboard = behind(activity.findViewById(R.id.option_list));
        // The red channel serves as a rough darkness measure: the dashboard's backing colour must
        // have red below 0x80.
        assertTrue(Integer.toHexString(dashboard), Color.red(dashboard) < 0x80);

        tapRow(activity.getWindow().getDecorView(), Category.GeometrySolver.getDisplayName());
        layout(activity);
        tapRow(activity.getWindow().getDecorView(), Messages.translate("Kwadrat"));
        layout(activity);
        List<Row> rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        tapParameter(activity, rows, row(rows, SquareQuantity.Side));
        tapRow(activity.findViewById(R.id.keyboard_list), "3");
        idle(500);
        layout(activity);
        RecyclerView parameters = activity.findViewById(R.id.parameter_list);
        // The area row's value view, reached through the view holder bound at that row's adapter
        // position.
        View value = ((ParameterViewHolder) parameters.findViewHolderForAdapterPosition(rows.indexOf(row(rows, SquareQuantity.Area)))).getExpressionView();
        int paint = ChartPaints.getWideTextPaint(FontStyle.Normal).getColor();
        // Readability rule: the red channels of the value's backing colour and of the normal wide
        // text paint must differ by more than 0x80; e.g. a background of 0x12 against text of 0xE0
        // differs by 0xCE and passes.
        assertTrue(Integer.toHexString(behind(value)), Math.abs(Color.red(behind(value)) - Color.red(paint)) > 0x80);
    }

    /** Opens the circle's screen from the dashboard and types its radius; gives the radius's row. */
    private static Row circleWithRadius(NewMainActivity activity, String radius) {
        layout(activity);
        tapRow(activity.getWindow().getDecorView(), Category.GeometrySolver.getDisplayName());
        layout(activity);
        tapRow(activity.getWindow().getDecorView(), Messages.translate("Okrąg"));
        layout(activity);
        List<Row> rows = ((PresentationFragment) activity.getCurrentPage()).presenter.getRows(null);
        // Unlike the square's lookup, this takes the row by list position, so it assumes the
        // circle's rows are listed in CircleQuantity2 order.
        Row row = rows.get(CircleQuantity2.Radius.ordinal());
        tapParameter(activity, rows, row);
        tapRow(activity.findViewById(R.id.keyboard_list), radius);
        idle(500);
        return row;
    }

    /**
     * How many pixels of an image view's drawable, drawn as the view shows it, stand out from its
     * shape (its most frequent colour) with the shape on both sides of them in their line.
     */
    private static int signPixels(ImageView view) {
        Drawable image = view.getDrawable();
        assertNotNull(image);
        // The drawable needs a positive intrinsic size for createBitmap; the bitmap is first
        // filled with the colour behind the view, so transparent pixels take that colour as they
        // would on screen.
        Bitmap bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(behind(view));
        Rect bounds = image.copyBounds();
        image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        image.draw(new Canvas(bitmap));
        // Puts back the drawable's own bounds, so drawing it here leaves the view's rendering
        // unchanged.
        image.setBounds(bounds);
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
            }
        }
        // The most frequent pixel colour in the histogram is taken as the shape's fill.
        int shape = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
        int sign = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // For each pixel line, first and last mark the outermost pixels of exactly the shape
            // colour; a line without any keeps both at -1, and one with a single such pixel has
            // first equal to last, so in both cases the inner loop runs zero times.
            int first = -1, last = -1;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == shape) {
                    if (first < 0) first = x;
                    last = x;
                }
            }
            for (int x = first + 1; x < last; x++) {
                // Counts only pixels strictly between the shape's edges whose lightness differs
                // from the shape's by more than 0x60, so a mark drawn inside the shape counts but
                // the background around it does not.
                if (Math.abs(lightness(bitmap.getPixel(x, y)) - lightness(shape)) > 0x60) sign++;
            }
        }
        return sign;
    }

    private static int lightness(int color) {
        // Weighted lightness on a 0 to 255 scale; e.g. pure red gives 30 × 255 / 100 = 76, and
        // white gives 255.
        return (30 * Color.red(color) + 59 * Color.green(color) + 11 * Color.blue(color)) / 100;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onTheCircleTheSolutionButtonAndTheRowGroupIconsCarryASign() {
        // Native graphics mode makes drawing really rasterize pixels, which the sign counts need.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        circleWithRadius(activity, "1");
        layout(activity);

        RecyclerView parameters = activity.findViewById(R.id.parameter_list);
        ImageView solution = parameters.findViewHolderForAdapterPosition(CircleQuantity2.Diameter.ordinal()).itemView.findViewById(R.id.show_solution);
        // With the radius typed, the Diameter row shows its solution button.
        assertEquals(View.VISIBLE, solution.getVisibility());
        ViewGroup icons = activity.findViewById(R.id.category_layout);
        assertEquals(4, icons.getChildCount());
        // The all-rows icon is tinted as the selected one, the others show their own colours.
        for (ImageView view : new ImageView[] {solution, (ImageView) icons.getChildAt(0), (ImageView) icons.getChildAt(1), (ImageView) icons.getChildAt(2), (ImageView) icons.getChildAt(3)}) {
            int sign = signPixels(view);
            // An icon passes when more than a twentieth of its intrinsic area counts as sign
            // pixels; e.g. a 48 by 48 drawable needs more than 2304 / 20 = 115.
            assertTrue(view.getDrawable() + " " + sign, sign > view.getDrawable().getIntrinsicWidth() * view.getDrawable().getIntrinsicHeight() / 20);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backOnTheCircleAfterATurnToTheDarkThemeItsFigureDrawsInItsColours() {
        // The controller is kept because recreate() on it destroys and rebuilds the activity, as a
        // theme switch does.
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity activity = controller.get();
        Row radius = circleWithRadius(activity, "3");
        // The fragment from before the recreation is held, so its presenter's figure can be
        // checked in the new activity.
        PresentationFragment screen = (PresentationFragment) activity.getCurrentPage();

        // Motyw = Ciemny recreates the activity in the night mode (here the device's, as above).
        RuntimeEnvironment.setQualifiers("+night");
        activity = controller.recreate().get();
        idle(1000);
        layout(activity);

        View figure = screen.presenter.getGraphicView();
        // The old presenter's graphic view must now sit in the recreated activity's
        // graphic_layout.
        assertSame(activity.findViewById(R.id.graphic_layout), figure.getParent());
        Bitmap bitmap = Bitmap.createBitmap(figure.getWidth(), figure.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(behind(figure));
        figure.draw(new Canvas(bitmap));
        int light = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts as light when even its weakest channel is above 0x80; more than
                // 100 such pixels on the dark backing colour show the figure still draws in light
                // colours.
                if (Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel))) > 0x80) light++;
            }
        }
        assertTrue(Integer.toHexString(behind(figure)) + " " + light, light > 100);
        // The radius typed before the recreation stays on the same Row object.
        assertEquals("3", String.join("", radius.getLabels()));
    }
}
