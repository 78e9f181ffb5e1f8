package app.presenter;

import android.content.Context;

import app.diagram.ShapeViewFactory;
import app.formula.CalcSheetBase;
import app.triangle2.ShapeType;
import steps.EquationPanel;
import sum.ExerciseSettings;
import sumAlt.ListItem;

import java.util.List;

/**
 * Factory that creates {@link ListItem} instances used to build exercise step panels.
 * Each component is an {@link EquationPanel}, with a visualization view when a shape
 * type index is provided and without one otherwise.
 */
public class ComponentFactory {

    /**
     * Creates an {@link ExerciseSettings} visualization view for the specified shape type.
     * Delegates to {@link ShapeViewFactory} for actual view construction.
     *
     * @param shape the triangle shape type to visualize
     * @param c     the Android context used for view inflation
     * @return a new ExerciseSettings instance wrapping the shape view
     */
    private ExerciseSettings createVisualizationView(ShapeType shape, Context c) {
        // The cast assumes the shape view implements ExerciseSettings.
        return  (ExerciseSettings) ShapeViewFactory.createShapeView(shape, c, null, false);
    }

    /**
     * Creates a {@link ListItem} component for the exercise step at the given step number.
     * If shapeIndex is negative, the {@link EquationPanel} gets no visualization;
     * otherwise, it gets an {@link ExerciseSettings} view for the shape.
     *
     * @param shapeIndex shape index, or a negative value if no visualization is needed
     * @param task       the exercise task to wrap in the panel
     * @param context    the Android context for view creation
     * @param stepNumber the current step number to configure in the panel
     * @param shadows    additional list passed to the panel
     * @return a new ListItem component for the step
     */
    public ListItem createComponent(int shapeIndex, CalcSheetBase task, Context context, int stepNumber, List shadows) {
        ExerciseSettings visualization = null;
        // ShapeType.values() fails for any index of the enum size or above. Negative values mean
        // no visualization.
        if (shapeIndex > -1){
            visualization = createVisualizationView(ShapeType.values()[shapeIndex], context);
        }
        return new EquationPanel(task, visualization, stepNumber, shadows, context);
    }
}
