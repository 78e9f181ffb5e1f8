package screens;

/**
 * The type of the screen that a catalogue item opens (search.Item's item class); the screens of
 * the categories extend it.
 */
public abstract class CalculatorScreen {
}
