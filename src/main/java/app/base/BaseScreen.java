package app.base;

/**
 * Abstract base for app screens; adds nothing to CalculatorScreen, so subclasses depend only on that
 * contract.
 */
public abstract class BaseScreen  extends screens.CalculatorScreen {

}
