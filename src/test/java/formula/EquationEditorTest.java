package formula;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Each test types tokens into a fresh EquationEditor and checks one flag.
 */
public class EquationEditorTest {

    private static EquationEditor typed(String... tokens) {
        EquationEditor editor = new EquationEditor();
        // An empty token goes in before the keys, in both tests.
        editor.insertToken("");
        for (String token : tokens) {
            editor.insertToken(token);
        }
        return editor;
    }

    @Test
    public void aFractionTypedIntoAClearedFieldIsNoPlaceholder() {
        // C, then the fraction key: the field holds only the fraction (it threw)
        assertFalse(typed("deleteAll", "counter").isPlaceholderFormula());
    }

    @Test
    public void nestedBracketsAreAccepted() {
        // ((1+2)*3) is balanced (it read "Brak odpowiednich nawiasów")
        assertFalse(typed("(", "(", "1", "+", "2", ")", "*", "3", ")").validate());
    }
}
