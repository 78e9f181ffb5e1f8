package math;

/**
 * The undefined value that a solver shows as the text NaN (an undefined FractionExpression).
 */
public class TextNode extends FractionExpression {

    public TextNode(String text) {
        super();
    }
}
