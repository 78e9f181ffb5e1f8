/*
 * Wraps one MathNode as a Text element, built like SimplePresentation but reporting the Text type
 * instead of Simple.
 */
package app.expr;

import math.MathNode;

public class TextPresentation implements Presentation
{
    private final MathNode value;

    private final String label;

    public TextPresentation(MathNode wrappedNode) {
        this(wrappedNode, null);
    }

    public MathNode getValue() {
        return value;
    }

    @Override
    public ElementType getType() {
        return ElementType.Text;
    }

    public TextPresentation(MathNode wrappedNode, String label) {
        this.value = wrappedNode;
        this.label = label;
    }
}
