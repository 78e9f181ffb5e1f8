package app.triangle2;

import math.MathNode;

/**
 * What a figure's diagram view reads from the figure: the two nodes that AbstractFormula holds
 * (setOrigin and setCenter).
 */
public interface DiagramModel {

    /**
     * Read-only: the view takes both nodes but sets neither through this interface.
     */
    MathNode getStart();

    MathNode getPivot();
}
