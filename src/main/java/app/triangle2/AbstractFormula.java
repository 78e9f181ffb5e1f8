package app.triangle2;

import app.formula.CalcSheetBase;
import app.formula.Diagnostics;
import math.LineList;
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

    /**
     * The node that setOrigin holds (a figure's second stored quantity, such as the perimeter).
     */
    public MathNode getInputValue() {
        return inputValue;
    }

    /**
     * The node that setCenter holds (a figure's first stored quantity, such as the area).
     */
    public MathNode getOutputValue() {
        return outputValue;
    }

    /**
     * The figures call the base's range and value check under this name.
     */
    protected Diagnostics processCell(int id, MathNode value) {
        return checkCell(id, value);
    }

    /**
     * Starts a recalculation from clean sheets: the figures call the base's reset under this name.
     */
    protected void onInit() {
        resetSheets();
    }

    /**
     * Points the step lines of a cell at the slots of the table they were copied into, before a
     * figure that uses this one as a part appends them (the base's resolvePartDependencies).
     */
    public void expandLists(int id) {
        resolvePartDependencies(id);
    }

    /**
     * The node that setCenter holds, under the name the solids read it by.
     */
    public MathNode getCenter() {
        return outputValue;
    }

    /**
     * The node that setOrigin holds, under the name the solids read it by.
     */
    public MathNode getOrigin() {
        return inputValue;
    }

    /**
     * The calculation sheet of a cell, under the name that the figures call.
     */
    public LineList getSteps(int id) {
        return getCalculations(id);
    }

    /**
     * Records a cell as derived, under the name that the figures call (the base's markOutput).
     */
    protected void markComputed(int id) {
        markOutput(id);
    }
}
