package app.vector;

import screens.CalculatorScreen;

/**
 * Abstract base for vector tools; adds nothing to CalculatorScreen, the type of screen a catalogue item opens.
 */
public abstract class BaseVectorTool extends CalculatorScreen {
}
