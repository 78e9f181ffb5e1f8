/*
 * Lists kinds of measure, plus ordinal slots First, Second, Third.
 */
package app.formula;

public enum MeasureKind {
    Side,
    Angle,
    Area,
    Volume,
    Undefined,
    First,
    Second,
    Third
}
