/*
 * Builds a card from an inflated layout, fills its title and expression view when onTaskChanged
 * receives a task, and forwards taps on the card to a single VisualizationClickListener. Colours
 * are applied on each attach, taps are passed on only for tasks whose isAutoCalc was true, and the
 * remaining interface methods do nothing or return fixed values.
 */
package app.expression;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.formula.CalcSheetBase;
import app.formula.ChartPaints;
import app.formula.DarkMode;
import app.formula.FontStyle;
import app.formula.ThemeColors;

import app.resources3.DimensionIds;
import app.resources3.IdentifierIds;
import app.resources3.LayoutIds;

import geometry3.VariableTypeListener;

import sum.ExerciseSettings;
import sum.IndexProvider;
import sum.VisualizationClickListener;

/**
 * Card view for a quadratic or linear function task; most ExerciseSettings setters are left as
 * no-ops.
 */
public class ExpressionItemView implements ExerciseSettings {
    private Context context;
    /**
     * Root of the inflated layout; getView hands it out and onTaskChanged reads its width.
     */
    View rootView;
    TextView titleView;
    ExpressionPresentationView presentationView;
    RelativeLayout containerLayout;
    /**
     * Copied from task.isAutoCalc() in onTaskChanged; false until a task arrives, so earlier taps
     * notify nobody.
     */
    private boolean solutionVisible = false;
    private VisualizationClickListener visualizationListener;

    public ExpressionItemView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent view; whoever calls getView places the card.
        rootView = inflater.inflate(LayoutIds.mainLayoutId, null);
        titleView = (TextView)rootView.findViewById(IdentifierIds.thirdId);

        presentationView = (ExpressionPresentationView)rootView.findViewById(IdentifierIds.firstId);

        containerLayout = (RelativeLayout)rootView.findViewById(IdentifierIds.secondId);
        // The card takes the theme's colours each time a screen shows it: the presenter keeps it
        // over a theme change.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                titleView.setTextColor(ThemeColors.getBlueLine());
                if (DarkMode.isEnabled()) {
                    containerLayout.setBackgroundResource(DimensionIds.secondaryId);
                } else {
                    containerLayout.setBackgroundResource(DimensionIds.primaryId);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
    }

    /**
     * Delivers value only when a listener is registered; otherwise the click is dropped.
     */
    private void notifyListener(int value) {
        if (visualizationListener != null) {
            visualizationListener.onVisualizationClick(value);
        }
    }

    /**
     * Only a card whose task had isAutoCalc true reports the tap, always with -1 as the value.
     */
    private void handleClick() {
        if (solutionVisible) {
            notifyListener(-1);
        }
    }

    @Override
    public void setTask(CalcSheetBase task) {

    }

    @Override
    public void setShowSolution(boolean showSolution) {

    }

    @Override
    public void onDataChanged(IndexProvider indexProvider) {

    }

    @Override
    public void onTaskChanged(CalcSheetBase task) {
        titleView.setText(task.getTitle());

        // Width is zero until the root has been laid out, so an early call uses the overload
        // without a width limit.
        if (rootView.getWidth() != 0) {
            // Limit is the card width less 70 density-scaled units, e.g. width 1080 at density 3
            // gives 1080 - 210 = 870.
            presentationView.setExpression(task.getHeaders(), FontStyle.Big, false,
                (int) (rootView.getWidth() - ChartPaints.density * 70.0F));
        } else {
            presentationView.setExpression(task.getHeaders(), FontStyle.Big, false);
        }
        solutionVisible = task.isAutoCalc();
    }

    /**
     * Fixed answers: cached state true, visualization active true, and unique id 1 for every
     * instance.
     */
    @Override
    public Boolean getCachedState() {
        return true;
    }

    @Override
    public boolean isVisualizationActive() {
        return true;
    }

    @Override
    public int getUniqueId() {
        return 1;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Keeps one listener; a later call replaces it and null stops notifications.
     */
    @Override
    public void setOnVisualizationClickListener(VisualizationClickListener visualizationClickListener) {
        visualizationListener = visualizationClickListener;
    }

    @Override
    public void setPresentationVariableChangeListener(VariableTypeListener variableTypeListener) {

    }

    @Override
    public void setSelectedVariable(int variableIndex) {

    }
}
