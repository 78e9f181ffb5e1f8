package app.graph2;

/**
 * A graph screen type; declares no members of its own (see screens.CalculatorScreen).
 */
public abstract class AbstractGraphView extends screens.CalculatorScreen {
}
