/*
 * Names the 18 quantities of a square-based pyramid; QuadPyramidFormulas keys labels, symbols and
 * replacements by these ordinals.
 */
package app.triangle2;

public enum QuadPyramidQuantity {
  SideLength,
  Height,
  LateralEdge,
  LateralHeight,
  Area,
  FaceArea,
  BaseArea,
  Volume,
  BaseDiagonal,
  BasePerimeter,
  AreaCrossSection,
  AngleCrossSection,
  AngleApex,
  AngleLateralEdgeAndBase,
  AngleLateralEdges,
  AreaCrossSectionByEdges,
  AngleOppositeLateralEdges,
  AngleBaseAndLateralEdges
}
