/*
 * Keys that select drawing paints; PaintPalette.createPalette maps each constant to one paint from
 * ChartPaints, and getPaint looks paints up by these keys.
 */
package geometry3;

public enum StyleKey {
    AngleText,
    AngleTextSolution,
    Exterior,
    Interior,
    InteriorPath,
    SelectedInternal,
    Text,
    LineText,
    SubLineText,
    SelectedInterior,
    Dashed,
    SelectedDashed,
    Point,
    SelectedPoint,
    AlternativePoint,
    Alternative2Point,
    Segment,
    SelectedSegment,
    VectorText,
    SubVectorText,
    Vector,
    SelectedVector,
    Pointer,
    SelectedPointer,
    DashedSecond,
    DashedThird,
    Arc,
    ArcSelected,
    ArcText,
    Linear,
    LinearSecond,
    LinearThird,
    SelectedLinear,
    CircleSelected,
    CircleInnerSelected,
    Circle
}
