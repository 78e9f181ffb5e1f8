/*
 * Enumerates eighteen pyramid quantities, grouped as lengths, areas and volume, base measures,
 * cross-section values and several angles, in declared ordinal order.
 */
package app.triangle2;

public enum PyramidQuantity {
    SideLength,
    Height,
    LateralEdge,
    LateralHeight,

    Area,
    FaceArea,
    BaseArea,
    Volume,

    BaseDiagonal,
    BaseSpan,

    AreaCrossSection,
    AngleCrossSection,

    AngleApex,

    AngleLateralEdgeAndBase,
    AngleLateralEdges,

    AreaCrossSectionByEdges,

    AngleOppositeLateralEdges,
    AngleBaseAndLateralEdges
}
