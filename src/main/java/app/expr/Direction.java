/*
 * Tag kept per coordinate of a point or vector presentation.
 */
package app.expr;

public enum Direction {
    Input,
    Output,
    Undefined
}
