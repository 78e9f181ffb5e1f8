package app.base;

/**
 * Abstract base for app screens; adds nothing to ui.Screen, so subclasses depend only on that
 * contract.
 */
public abstract class BaseScreen  extends ui.Screen {

}
