/*
 * Holds up to three side expressions; the two-argument constructor leaves the third null, and
 * setSides replaces all three at once.
 */
package geometry;

import math.MathNode;

public class TriangleSides {
  private MathNode sideA;
  private MathNode sideB;
  private MathNode sideC;

  public TriangleSides(MathNode a, MathNode b) {
    sideA = a;
    sideB = b;
  }

  public TriangleSides(MathNode a, MathNode b, MathNode c) {
    setSides(a, b, c);
  }

  public MathNode getSideA() {
    return sideA;
  }

  public MathNode getSideB() {
    return sideB;
  }

  public void setSides(MathNode a, MathNode b, MathNode c) {
    sideA = a;
    sideB = b;
    sideC = c;
  }
}
