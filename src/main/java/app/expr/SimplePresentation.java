/*
 * Wraps one MathNode as a Simple element; getValue returns the node given to the constructor, and
 * the label defaults to null.
 */
package app.expr;

import math.MathNode;

public class SimplePresentation implements Presentation
{


    private final MathNode value;

    private final String label;



    public SimplePresentation(MathNode wrappedNode) {

        this(wrappedNode, null);
    }

    public MathNode getValue() {
        return value;
    }

    @Override
    public ElementType getType() {
        return ElementType.Simple;
    }

    public SimplePresentation(MathNode wrappedNode, String label) {
        this.value = wrappedNode;
        this.label = label;
    }


}
