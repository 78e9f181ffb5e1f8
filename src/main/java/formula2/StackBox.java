/*
 * Stacks children vertically: the first child sets the ascent and later children set the descent.
 * Children narrower or wider than the first one are centred through shift.
 */
package formula2;

import formula.NodeType;
import app.formula.ChartPaints;
import app.formula.FontStyle;

/**
 * Вертикальный стек
 */
public class StackBox extends LayoutElement {
    public StackBox(NodeType elementType, LayoutElement parent, String content, boolean italic, FontStyle tokenType, int position) {
        super(elementType, parent, content, italic, tokenType, position);
    }

    @Override
    protected float computeHeight() {
        float totalHeight = 0.0F;

        for (LayoutElement layoutelement : (Iterable<LayoutElement>) children) {
            // A child counts as the top one while every earlier child has zero height. Descent
            // takes only the tallest lower child, not the sum of the lower children.
            if (totalHeight == 0.0F)
                ascent = Math.max(ascent, layoutelement.getHeight() + ChartPaints.scale(2));
            else
                descent = Math.max(descent, layoutelement.getHeight() + ChartPaints.scale(2));
            totalHeight += layoutelement.getHeight();
        }

        if (ascent == 0.0F) {
            descent = ascent = totalHeight / 2.0F;
        }

        ascent += ChartPaints.scale(2);
        // Example: children 20 and 30 high with scale(2)=2 give an ascent of 22 then 24, a descent
        // of 32 and a height of 52.
        return totalHeight + ChartPaints.scale(2);
    }

    @Override
    protected float computeWidth() {
        float maxWidth = 0.0F;
        float previousWidth = 0.0F;
        for (LayoutElement layoutElement : (Iterable<LayoutElement>) children) {
            //находим максимальный
            maxWidth = Math.max(maxWidth, layoutElement.getWidth());
            // previousWidth holds the first non-zero width. A wider later child shifts the first
            // child of its parent by half the difference, and a narrower one shifts itself. Widths
            // 40 then 60 give the first child a shift of 10.
            if (previousWidth != 0) {
                if (previousWidth < layoutElement.getWidth())
                    ((LayoutElement) layoutElement.getParent().getChildren().get(0)).setShift((layoutElement.getWidth() - previousWidth) / 2F);
                else
                    layoutElement.setShift((previousWidth - layoutElement.getWidth()) / 2F);
            } else {
                previousWidth = layoutElement.getWidth();
            }
        }
        return maxWidth;
    }
}
