/*
 * Text element that always uses the wide text paint for its font style, and adds 5 density units
 * of height and 30 of width to the sizes the base class measures from its children; it also holds
 * a label string, which is null until setLabel.
 */
package formula2;

import formula.NodeType;
import app.formula.ChartPaints;
import app.formula.FontStyle;

/**
 * Текстовый элемент
 */
public class LabelElement extends LayoutElement {
    protected String label = null;

    public LabelElement(NodeType elementType, LayoutElement parent, String content, boolean italic, FontStyle tokenType, int position) {
        super(elementType, parent, content, italic, tokenType, position);
        // This replaces the paint the base constructor chose, including any copy it shrank by
        // position.
        paint = ChartPaints.getWideTextPaint(this.tokenType);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    protected float computeHeight() {
        float superHeight = super.computeHeight();
        return superHeight + 5 * ChartPaints.density;
    }
    @Override
    protected float computeWidth() {
        float superWidth = super.computeWidth();
        return superWidth + 30 * ChartPaints.density;
    }
}
