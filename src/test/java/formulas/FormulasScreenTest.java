/*
 * Drives the main activity under Robolectric to the formulas page for an arithmetic-progression
 * solver and checks the list it shows, both its item count and its first two descriptions. The
 * activity is set up and the main looper is idled so its queued work runs. Navigation goes through
 * a menu entry built for the Formulas ad type. The decor view is then measured and laid out by
 * hand, so the RecyclerView has child views to read.
 */
package formulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.sequence.SequenceFactory;
import app.sequence.SequenceType;
import app.settings.Category;
import i18n.Messages;
import main.common.mathlab.R;
import nan.mathstudio.step.NewMainActivity;
import navigation.AdType;
import navigation.MenuEntryFactory;

/**
 * The formulas screen as a solver screen's menu opens it: the formulas of the screen's sheet,
 * listed under their topics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FormulasScreenTest {

    @Test
    public void theSheetsFormulasAreListed() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The looper is idled here so work posted during setup runs before navigating, and idled
        // again after navigate so the page change takes effect before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        int category = Category.Sequences.ordinal();
        FormulaItem page = new FormulaItem(category, "",
                SolverFactory.create(category, SequenceFactory.create(SequenceType.ArithmeticProgression)));
        activity.navigate(MenuEntryFactory.create(AdType.Formulas, page));
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Without an explicit measure and layout the RecyclerView would hold no children, and
        // getChildAt would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);

        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof FormulasFragment);
        RecyclerView list = activity.findViewById(R.id.parameter_list);
        // The twelve adapter items count topic headers as well as formulas, since item 0 is a
        // header.
        assertEquals(12, list.getAdapter().getItemCount());
        // The first topic's header, then its first formula with its name above it.
        assertEquals(Messages.translate("Wzory podstawowe"),
                ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());
        assertEquals(Messages.translate("Suma n początkowych wyrazów"),
                ((TextView) list.getChildAt(1).findViewById(R.id.description)).getText().toString());
    }
}
