/*
 * Marker result for a problem with no solution, holding only an optional label that is null by
 * default.
 */
package app.expr;

public class NoSolutionResult implements Presentation {
    private final String label;

    public NoSolutionResult() {
        this(null);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public ElementType getType() {
        return ElementType.NoSolution;
    }

    public NoSolutionResult(String label) {
        this.label = label;
    }
}
