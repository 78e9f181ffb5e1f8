/*
 * Names the two coordinate axes; Tick records which one it lies on.
 */
package geometry3;

public enum Axis {
    X,
    Y
}
