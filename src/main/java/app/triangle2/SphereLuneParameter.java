package app.triangle2;

/** Parameters of a spherical lune. */
public enum SphereLuneParameter {
  /**
   * Declaration order fixes each constant's ordinal(), so inserting or reordering constants shifts
   * the later ones.
   */
  Radius,
  Alpha,
  Area,
  AreaOfLune,
  Volume
}
