package app.presenter;

import app.formula.CalcSheetBase;
import app.wrapper.WrappedSource;
import text.format.ItemSource;

/**
 * Factory that creates {@link ItemSource} instances for exercise presentations.
 * Constructs a {@link WrappedSource} wrapping the provided task.
 */
public class PresentationFactory {

    /**
     * Creates a new {@link ItemSource} wrapping the given exercise task.
     *
     * @param constant the exercise task to wrap
     * @return a new WrappedSource wrapping the task
     */
    public ItemSource createPresentation(CalcSheetBase constant) {
        // A new wrapper is created on every call. Nothing is cached.
        return new WrappedSource(constant);
    }
}
