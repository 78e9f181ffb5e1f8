/*
 * Kind tags that each Presentation reports through getType.
 */
package app.expr;

public enum ElementType {
    Point2D,
    Point3D,
    Set,
    Vector2D,
    Vector3D,
    Expression,
    Simple,
    SimpleSet,
    StaticPresentation,
    NoSolution,
    InfinitelyManySolutions,
    Text
}
