/*
 * Kinds of value an argument slot can hold; slots default to Number.
 */
package app.formula;

public enum ValueType {
    Number,
    Expression,
    TwoDimensionalPoint,
    Vector,
    Function,
    Text
}
