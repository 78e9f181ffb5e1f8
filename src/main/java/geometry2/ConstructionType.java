/*
 * Names thirty-five kinds of geometry construction: point, line and circle constructions,
 * reflections and translations, polygons, distances and angle values, and checks of how points,
 * lines and circles lie relative to each other. Reordering or inserting constants changes their
 * ordinal() values.
 */
package geometry2;

/**
 * Kinds of geometry constructions.
 */
public enum ConstructionType {
    TwoPoints,
    TriangleCenterOfGravity,
    TriangleBisector,
    Segment,
    DistanceFromPointToLine,
    TwoLines,
    ReflectPointAboutLine,
    ReflectPointAboutPoint,
    ReflectLineAboutLine,
    ReflectLineAboutPoint,
    TranslatePointByVector,
    TranslateLineByVector,
    CircleByMiddlePointAndRadius,
    CircleByThreePoints,
    AngleBisector,
    AngleBisectorOfTwoLines,
    Square,
    Rhombus,
    AngleValue,
    IsoscelesTrapezoid,
    EquilateralTriangle,
    Triangle,
    Rectangle,
    TwoLinesDistance,
    PointLineLocation,
    LineLineLocation,
    ThreePointsLocation,
    CircleByMiddlePointAndPoint,
    CircleByRadiusAndTwoPoints,
    TranslateCircleByVector,
    ReflectCircleAboutPoint,
    ReflectCircleAboutLine,
    TwoCirclesLocation,
    CircleLineLocation,
    CirclePointLocation
}
