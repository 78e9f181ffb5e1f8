/*
 * Declares an abstract subclass of CalculatorScreen that adds no members.
 */
package app.graph;

import screens.CalculatorScreen;

public abstract class AbstractGraphData extends CalculatorScreen {

}
