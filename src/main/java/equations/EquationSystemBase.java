/*
 * Abstract CalculatorScreen subclass with no members, used as the screen class of both equation
 * entries.
 */
package equations;

import screens.CalculatorScreen;

public abstract class EquationSystemBase extends CalculatorScreen {
}
