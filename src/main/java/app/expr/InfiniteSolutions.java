/*
 * Marker result for infinitely many solutions, carrying only an optional label that is null when
 * built without one.
 */
package app.expr;

public class InfiniteSolutions implements Presentation {
    private final String label;

    public InfiniteSolutions() {
        this(null);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public ElementType getType() {
        return ElementType.InfinitelyManySolutions;
    }

    public InfiniteSolutions(String label) {
        this.label = label;
    }
}
