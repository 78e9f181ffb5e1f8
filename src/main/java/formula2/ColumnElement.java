/*
 * Matrix column whose width is its children's widths summed plus padding; a boolean flag is stored
 * by setSpanned and read back by hasSeparator.
 */
package formula2;

import java.util.List;

import formula.NodeType;
import app.formula.ChartPaints;
import app.formula.FontStyle;

/**
 * Элемент формулы - колонка (элемент матрицы)
 */
public class ColumnElement extends LayoutElement {
    boolean selected = false;

    public ColumnElement(NodeType elementType, LayoutElement parent, String columnText, FontStyle fontStyle) {
        super(elementType, parent, columnText, false, fontStyle, 0);
    }

    public boolean hasSeparator() {
        return selected;
    }

    public boolean setSpanned(boolean selected) {
        this.selected = selected;
        return selected;
    }

    @Override
    protected float computeWidth() {
        float totalWidth = 0.0F;
        for (LayoutElement layoutelement : (List<LayoutElement>) children)
            totalWidth += layoutelement.getWidth();

        // Padding is 10 density units, so children 30 and 20 wide at density 2 give a width of 70.
        return totalWidth + 10 * ChartPaints.density;
    }
}
