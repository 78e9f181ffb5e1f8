/*
 * Marks extra properties an argument slot can carry through setFlag.
 */
package app.formula;

public enum PropertyFlag {
    AllowsUndefinedValue,
    HasHighestPriority
}
