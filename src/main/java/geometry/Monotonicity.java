/*
 * Three-way trend classification: increasing, decreasing or constant.
 */
package geometry;

public enum Monotonicity {
    Increasing, Decreasing, Constant,
}
