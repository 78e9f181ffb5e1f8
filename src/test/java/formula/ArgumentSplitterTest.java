/*
 * Checks how ArgumentSplitter.split handles the tokens of an equation system: it cuts them at the
 * ";" separator into two halves, and it reports an invalid result when no separator is present.
 */
package formula;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArgumentSplitterTest {

    @Test
    public void splitsAnEquationSystemAtTheSeparator() {
        String[] tokens = {"x", "+", "2", "y", "=", "6", ";", "2", "x", "=", "8"};
        // The second argument is null in both tests, and the separator token itself ends up in
        // neither half.
        SplitResult result = ArgumentSplitter.split(tokens, null);
        assertTrue(result.getValid());
        assertArrayEquals(new String[]{"x", "+", "2", "y", "=", "6"}, result.getFirst());
        assertArrayEquals(new String[]{"2", "x", "=", "8"}, result.getSecond());
    }

    @Test
    public void withoutSeparatorTheResultIsInvalid() {
        assertFalse(ArgumentSplitter.split(new String[]{"x", "=", "1"}, null).getValid());
    }
}
