/*
 * Ordinals key ResultTable's hints: three numbers, each pair, all three.
 */
package geometry;

public enum EllipseFigure {
  Number1,
  Number2,
  Number3,
  Result1And2,
  Result1And3,
  Result2And3,
  Result1And2And3
}
