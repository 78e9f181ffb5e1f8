/*
 * Presents a 2D point built from a TermTriple, reading the triple's first and second terms as its
 * two coordinates on each getter call. The third term is not read here. Each coordinate carries
 * its own Direction, and the label is null when the three-argument constructor is used.
 */
package app.expr;

import geometry.TermTriple;
import math.MathNode;

public class Point2DPresentation implements Presentation {

    private final TermTriple pair;

    private final Direction firstDirection;

    private final Direction secondDirection;

    private final String label;

    public Point2DPresentation(TermTriple pointPair, Direction firstDirection, Direction secondDirection) {
        this(pointPair, firstDirection, secondDirection, null);
    }

    public Direction getFirstDirection() {
        return firstDirection;
    }

    @Override
    public ElementType getType() {
        return ElementType.Point2D;
    }

    public MathNode getFirstPoint() {
        return pair.getFirst();
    }

    public Direction getSecondDirection() {
        return secondDirection;
    }

    public MathNode getSecondPoint() {
        return pair.getSecond();
    }

    public Point2DPresentation(TermTriple pointPair, Direction firstDirection, Direction secondDirection, String label) {
        this.pair = pointPair;
        this.firstDirection = firstDirection;
        this.secondDirection = secondDirection;
        this.label = label;
    }
}
