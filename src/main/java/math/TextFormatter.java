/*
 * Builds a TextValue by filling a format pattern with text pieces, first joining any argument made
 * of several pieces into one string.
 */
package math;

import android.text.TextUtils;

import java.util.ArrayList;

public class TextFormatter {
    public TextFormatter() {
    }

    /**
     * Each item needs at least one element. Single-element items pass through as they are, while
     * longer ones are joined with no separator and set the joined flag; for example, format("%s =
     * %s", {"x"}, {"2", "+", "3"}) gives "x = 2+3" with joined true.
     */
    public TextValue format(String result, String[]... items) {
        boolean joined = false;
        ArrayList<String> formattedItems = new ArrayList<String>();
        for (String[] item : items) {
            if (item.length > 1) {
                formattedItems.add(TextUtils.join("", item));
                joined = true;
            } else {
                formattedItems.add(item[0]);
            }
        }
        String text = String.format(result, formattedItems.toArray());
        return new TextValue(text, joined);
    }
}
