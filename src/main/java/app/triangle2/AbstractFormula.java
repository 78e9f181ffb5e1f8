package app.triangle2;

import app.formula.CalcSheetBase;
import math.MathNode;

/**
 * Holds the diagram's start and pivot nodes on top of the sheet state.
 */
public abstract class AbstractFormula extends CalcSheetBase implements DiagramModel {

    protected MathNode inputValue;
    protected MathNode outputValue;

    /**
     * Sets the node returned by getStart.
     */
    public void setOrigin(MathNode node) {
        inputValue = node;
    }

    /**
     * Both nodes are dropped before the base state is cleared.
     */
    @Override
    public void clear() {
        outputValue = null;
        inputValue = null;
        super.clear();
    }

    @Override
    public MathNode getStart() {
        return inputValue;
    }

    /**
     * Sets the node returned by getPivot.
     */
    public void setCenter(MathNode node) {
        outputValue = node;
    }

    @Override
    public MathNode getPivot() {
        return outputValue;
    }
}
