/*
 * Enumerates named pyramid quantities: edges, heights, areas, volume, base heights, cross-section
 * area and angles.
 */
package app.triangle2;

public enum PyramidProperty
{
    SideLength, Height, LateralEdge, LateralHeight, Area, FaceArea, BaseArea, Volume,
    BaseHeight, BaseHeightTwoThirds, BaseHeightOneThird, BasePerimeter, AreaCrossSection,
    AngleLateralEdgeAndBase, AngleLateralHeightAndBase, AngleBaseAndLateralEdges,
    AngleLateralEdges
}
