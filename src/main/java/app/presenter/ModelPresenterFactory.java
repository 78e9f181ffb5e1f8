package app.presenter;

import android.content.Context;

import app.sequence.SequenceType;
import app.tool.ToolPanel;
import app.tool.ToolScreenSimple;
import sum.InputHandler;
import sum.Presenter;

/**
 * Factory that creates {@link Presenter} instances for models.
 * Combines a model handler with a model-only screen (no visualization view).
 */
public class ModelPresenterFactory {

    /**
     * Creates a model handler for the given sequence type.
     *
     * @param sequence the sequence type to create a handler for
     * @param c        the Android context
     * @return a new InputHandler instance configured for the given sequence type
     */
    private InputHandler createModelHandler(SequenceType sequence, Context c) {
        return  new ToolPanel(sequence, c);
    }

    /**
     * Creates a {@link Presenter} for the given sequence type.
     * Combines a model handler with a visualization-free {@link ToolScreenSimple}.
     *
     * @param sequence the sequence type to present
     * @param c        the Android context
     * @return a new Presenter instance for the given sequence
     */
    public Presenter createPresenter(SequenceType sequence, Context c) {
        InputHandler model = createModelHandler(sequence, c);
        // The null view makes the base presenter skip all view wiring.
        return new ToolScreenSimple(null, model, c);
    }
}
