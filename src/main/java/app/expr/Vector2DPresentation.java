/*
 * Presents a 2D vector from a TermTriple plus one Direction per coordinate and an optional label
 * that defaults to null.
 */
package app.expr;

import geometry.TermTriple;
import math.MathNode;

public class Vector2DPresentation implements Presentation {

    private final TermTriple points;

    private final Direction firstDirection;

    private final Direction secondDirection;

    private final String label;

    public Vector2DPresentation(TermTriple points, Direction firstDirection, Direction secondDirection) {
        this(points, firstDirection, secondDirection, null);
    }

    public Direction getFirstDirection() {
        return firstDirection;
    }

    @Override
    public ElementType getType() {
        return ElementType.Vector2D;
    }

    /**
     * Reads the triple's second term, not its first; the first term is not read anywhere in this
     * class.
     */
    public MathNode getFirstPoint() {
        return points.getSecond();
    }

    public Direction getSecondDirection() {
        return secondDirection;
    }

    /**
     * Reads the triple's third term, so the two points come from the second and third terms.
     */
    public MathNode getSecondPoint() {
        return points.getThird();
    }

    public Vector2DPresentation(TermTriple points, Direction firstDirection, Direction secondDirection, String label) {
        this.points = points;
        this.firstDirection = firstDirection;
        this.secondDirection = secondDirection;
        this.label = label;
    }
}
