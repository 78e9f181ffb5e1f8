/*
 * Checks the keypad adapter end to end. It puts one row of the calculator key layout into a
 * RecyclerView under Robolectric and lays it out, so real view holders are bound. The test then
 * checks that the item count equals the key list and that the "7" key's view shows its label. A
 * click on that view must reach the listener with the adapter position, which indexes back into
 * the same list to the same key.
 */
package keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.keypad.CalculatorLayoutFactory;
import app.keypad.Key;
import app.keypad.KeyLayout;
import base.ViewHolderListener;
import main.common.mathlab.R;

/**
 * The keyboard shows the keys of the calculator's key layout, and a tap on a key reaches the
 * listener with the key's position.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardAdapterTest {

    @Test
    public void keysOfTheLayoutAreShownAndATapReachesTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        // The test depends on row 1 of this layout holding a key labelled "7". Otherwise
        // indexOfLabel gives -1 and the view holder lookup comes back null.
        KeyLayout layout = new CalculatorLayoutFactory().createLayout(true, null, false);
        List keys = layout.getRow(1);
        KeyboardAdapter adapter = new KeyboardAdapter(keys);
        final List<Integer> tapped = new ArrayList<>();
        adapter.setListener(new ViewHolderListener() {
            @Override
            public void onItemClick(int position, View view) {
                tapped.add(position);
            }
        });

        // A view holder exists only after the list is measured and laid out. The fixed 1400 by
        // 2000 pixel size leaves room for the row's keys in 7 columns.
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, 7));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1400, 2000);

        assertEquals(keys.size(), adapter.getItemCount());
        int seven = indexOfLabel(keys, "7");
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(seven);
        assertNotNull(holder);
        TextView label = holder.itemView.findViewById(R.id.buttonItem);
        assertEquals("7", label.getText().toString());

        // The click goes through whatever click handling the adapter set on the item view when
        // binding, so the listener is reached as in the app.
        holder.itemView.performClick();

        assertEquals(1, tapped.size());
        assertEquals(seven, (int) tapped.get(0));
        // The reported position must map back to the tapped key, not only to the right count.
        assertEquals("7", ((Key) keys.get(tapped.get(0))).getLabel());
    }

    /**
     * Linear search that returns the first key whose label matches, or -1 when none does.
     */
    private static int indexOfLabel(List keys, String label) {
        for (int i = 0; i < keys.size(); i++) {
            if (label.equals(((Key) keys.get(i)).getLabel())) return i;
        }
        return -1;
    }
}
