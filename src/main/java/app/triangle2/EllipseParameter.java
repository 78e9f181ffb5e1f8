package app.triangle2;

/** Parameters of an ellipse. */
public enum EllipseParameter {
  SemiMajorAxis,
  SemiMinorAxis,
  Area,
  Perimeter
}
