/*
 * Drives the real main activity through Robolectric with taps on its views. First a dashboard
 * category row is tapped, then an item in the list it opens. The item opens a
 * PresentationFragment, and for the multiple screen two values are typed on the keypad and the
 * result row is tapped. Each tap is followed by a forced layout and by running the main looper, so
 * each lookup sees the page that the previous tap produced.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.settings.Category;
import app.solution2.SolutionFragment;
import i18n.Messages;
import main.common.mathlab.R;
import nan.mathstudio.step.NewMainActivity;

/**
 * The Algebra row of the dashboard lists its items (the catalogue's Algebra group), and an item
 * opens the screen of its own task (ParameterPresenterFactory reads the item's id as the mode),
 * whose computed result opens its solution.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AlgebraListTest {

    /**
     * Measures and lays out the whole window at exactly 720×1280 px, then runs the main-looper
     * tasks that are due now. Without this, rows added after a tap would not exist as views yet.
     */
    private static void layout(NewMainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly. It
     * only reaches views that are attached, so a list row that is not bound yet is not found. It
     * returns null when nothing matches.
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
    private static void tapRow(NewMainActivity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        View row = found;
        // Climbs to the RecyclerView's direct child, which is the item view that takes the click,
        // not the label inside it.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        layout(activity);
    }

    @Test
    public void theAlgebraRowListsItsTasksAndOneOpensItsScreen() {
        // setup takes the activity through create, start and resume, so the dashboard is ready to
        // tap.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        layout(activity);

        tapRow(activity, Category.Algebra.getDisplayName());
        View root = activity.getWindow().getDecorView();
        assertNotNull(find(root, Messages.translate("Najmniejsza wspólna wielokrotność")));
        assertNotNull(find(root, Messages.translate("Największy wspólny dzielnik")));

        tapRow(activity, Messages.translate("Największy wspólny dzielnik"));
        // On failure the message shows which page is current.
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof PresentationFragment);
        PresentationFragment screen = (PresentationFragment) activity.getCurrentPage();
        // The item's task is checked through the presenter's formula title, not through anything
        // drawn on screen.
        assertEquals(Messages.translate("Największy wspólny dzielnik"), screen.presenter.getFormula().getTitle());
    }

    @Test
    public void aResultsSolutionIsHeadedByItsName() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        layout(activity);
        tapRow(activity, Category.Algebra.getDisplayName());
        tapRow(activity, Messages.translate("Najmniejsza wspólna wielokrotność"));

        // a = 4 and b = 6 typed on the keypad give NWW(a, b) = 12, whose row opens its solution.
        RecyclerView parameters = activity.findViewById(R.id.parameter_list);
        // One key per parameter row, typed into adapter positions 0 and 1 in turn.
        String[] values = {"4", "6"};
        for (int i = 0; i < values.length; i++) {
            // Tapping a parameter row selects it as the target of the keypad.
            parameters.findViewHolderForAdapterPosition(i).itemView.performClick();
            // The key's label is found by its text, and its parent is clicked as the key's item
            // view.
            View key = find(activity.findViewById(R.id.keyboard_list), values[i]);
            ((View) key.getParent()).performClick();
            // Half a second of looper time lets the evaluation that follows a key press run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            layout(activity);
        }
        // Adapter position 3 is taken as the result row. Tapping it opens the result's solution
        // page.
        parameters.findViewHolderForAdapterPosition(3).itemView.performClick();
        layout(activity);
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof SolutionFragment);
        // The solution's heading is the task's name followed by a space and the translated
        // "wynosi:".
        assertNotNull(find(activity.getWindow().getDecorView(),
                Messages.translate("Najmniejsza wspólna wielokrotność") + " " + Messages.get("wynosi:")));
    }
}
