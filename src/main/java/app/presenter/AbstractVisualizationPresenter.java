/*
 * Presenter that links an InputHandler model, an optional ExerciseSettings view and result,
 * presentation and click listeners, and evaluates typed input against the model's task. The
 * constructor takes the task from the model, forwards data changes to the view and view clicks to
 * the click listener, and attaches a presentation listener when the view reports a cached state.
 * insertSymbol debounces input: each call cancels the pending run and posts a new one 400 ms
 * later, which parses the text by the selected row's value type, asks the task for Diagnostics,
 * records errors in the model and recomputes dependent, changed and output rows.
 */
package app.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import app.cell.EditableRow;
import app.cell.ItemState;
import app.cell.Row;
import app.expr.Presentation;
import app.formula.CalcSheetBase;
import app.formula.Diagnostics;
import app.formula.ValueType;
import app.settings.AppSettings;
import formula.ArgumentSplitter;
import formula.CriteriaParser;
import formula.QueryCriteria;
import formula.SplitResult;
import geometry3.VariableTypeListener;
import math.ExpressionParser;
import sum.DataListener;
import sum.ExerciseSettings;
import sum.IndexProvider;
import sum.InputHandler;
import sum.PresentationListener;
import sum.Presenter;
import sum.ResultListener;
import sum.VisualizationClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVisualizationPresenter implements Presenter {

    /**
     * View components.
     */
    protected ExerciseSettings view;
    /**
     * Model the presenter reads and updates; when null the task stays null and the constructor
     * installs no data listener.
     */
    protected InputHandler model;
    /**
     * Read by AppSettings for the decimal-results choice on every evaluation.
     */
    protected Context context;
    protected CalcSheetBase task;
    /**
     * Returned by isFormulaAvailable; nothing shown here changes it.
     */
    protected Boolean enabled = true;
    /**
     * Each listener is null until set, and every notify method skips a null listener.
     */
    private ResultListener resultListener;
    private PresentationListener presentationListener;
    private VisualizationClickListener clickListener;
    /**
     * Handler used to schedule the evaluation task.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending scheduled runnable, cancelled when the user changes input
     * before the debounce fires.
     */
    Runnable pendingUpdate;

    /**
     * Constructs a new presenter with the given view, model and context.
     *
     * @param view    the visualization view to render content into
     * @param model   the variable model holding all editable/calculated rows
     * @param context the Android context for resources and preferences
     */
    public AbstractVisualizationPresenter(ExerciseSettings view,
                                          InputHandler model, Context context) {
        this.view = view;
        this.model = model;
        this.context = context;
        // The task comes from the model; with no model it stays null.
        if (model != null) {
            this.task = model.getTask();
        }

        if (this.model != null && this.view != null) {
            // setDataListener registers an index provider at once, so the view's onDataChanged can
            // already fire during construction.
            this.model.setDataListener(new DataListener() {
                @Override
                public void onDataChanged(IndexProvider provider) {
                    AbstractVisualizationPresenter.this.view.onDataChanged(provider);
                }
            });
        }

        // The forwarding listener is installed only when the view reports a cached state, and
        // setPresentationListener notifies it with the current task right away.
        if (this.view != null && this.view.getCachedState()) {
            this.setPresentationListener(
                    new PresentationListener() {
                        @Override
                        public void onTaskChanged(CalcSheetBase task) {
                            AbstractVisualizationPresenter.this.view.onTaskChanged(task);
                        }
                    });
        }

        // Wire view click events to the registered listener
        if (this.view != null) {
            // View clicks are routed through notifyVisualizationClicked, so the listener given
            // later to setOnVisualizationClickListener receives them without rewiring the view.
            this.view.setOnVisualizationClickListener(new VisualizationClickListener() {
                @Override
                public void onVisualizationClick(int uniqueId) {
                    AbstractVisualizationPresenter.this.notifyVisualizationClicked(uniqueId);
                }
            });
        }

    }

    /**
     * Re-evaluates all output variables and updates their display labels.
     */
    private void recalculateAll() {
        // For each output id with a row and a non-null expression, the factory-built presenter's
        // parts replace the row's labels along with its type; rows without an expression or parts
        // keep their old labels.
        for (int calculatedId : (ArrayList<Integer>) task.getOutputIds()) {


            Row calculatedVariable = AbstractVisualizationPresenter.this.model.getVariableById(calculatedId);
            if (calculatedVariable != null) {
                Presentation expression =
                        AbstractVisualizationPresenter.this.task.buildExpression(calculatedId,
                                AppSettings.isResultsInDecimal(context));

                String[] result = null;
                app.solution.Presenter presenter = null;
                if (expression != null) {
                    presenter = app.solution.PresenterFactory
                            .create(expression, calculatedVariable.getLabels(),
                                    AppSettings.isResultsInDecimal(context));
                    result = presenter.getParts();
                }
                if (result != null) {
                    AbstractVisualizationPresenter.this.model.updateValues(
                            calculatedVariable, result, presenter.getType());
                }
            }
        }
    }

    /**
     * Re-evaluates all non-input variables, skipping expandable ones other than
     * the given updated variable.
     *
     * @param updatedId the index of the variable that was just updated
     */
    private void recalculateDependents(int updatedId) {
        // Only calculated rows from getVariables are visited. The condition reduces to: skip Input
        // rows and skip an expandable row whose index equals updatedId. For updatedId 3, an
        // expandable row 3 is skipped while an expandable row 5 and a plain row 3 are recomputed.
        for (Row updated : (ArrayList<Row>) AbstractVisualizationPresenter.this.model.getVariables()) {
            if (!(updated.isExpandable()
                    && (!updated.isExpandable() || updatedId == updated.getIndex()))
                    && updated.getState() != ItemState.Input) {
                Presentation expression =
                        AbstractVisualizationPresenter.this.task.buildExpression(updated.getIndex(),
                                AppSettings.isResultsInDecimal(context));

                String[] result = null;
                app.solution.Presenter presenter = null;
                if (expression != null) {
                    presenter = app.solution.PresenterFactory
                            .create(expression, updated.getLabels(),
                                    AppSettings.isResultsInDecimal(context));
                    result = presenter.getParts();
                }

                // Unlike recalculateAll, a null or empty result clears the row and drops it from
                // the changed list.
                if (result != null && result.length > 0) {
                    AbstractVisualizationPresenter.this.model
                            .updateValues(updated, result, presenter.getType());
                } else {
                    AbstractVisualizationPresenter.this.model.removeFromChanged(updated);
                }
            }
        }
        // Listeners are told once per call, with a null list, whether or not any row changed.
        notifyResultsChanged(null);
    }

    private void notifyResultsChanged(List result){
        if (resultListener != null) {
            resultListener.onResultsUpdated(result);
        }
    }
    private void notifyFinished() {
        if (resultListener != null) {
            resultListener.onResultsCleared();
        }
    }

    private void notifyPresentationChanged(){
        if (presentationListener != null) {
            presentationListener.onTaskChanged(getFormula());
        }
    }

    private void notifyVisualizationClicked(int uniqueId) {
        if (clickListener != null) {
            clickListener.onVisualizationClick(uniqueId);
        }
    }

    /**
     * Registers the presentation listener and immediately notifies it with the current task.
     *
     * @param presentationListener the listener to notify on task changes
     */
    public void setPresentationListener(PresentationListener presentationListener){
        this.presentationListener = presentationListener;
        // The new listener is notified right away with the current task, so it need not wait for
        // the next change.
        notifyPresentationChanged();
    }

    @Override
    public  ArrayList getAllRows(){
        // No rows are provided; this returns null.
        return null;
    }

    @Override
    public CalcSheetBase getFormula(){
        return this.task;
    }


    @Override
    public List getCategories(){
        // May be null when the model supplies no variable names.
        return model.getVariableNames();
    }

    @Override
    public void insertSymbol(String expression) {
        // Cancelling first means only the last input within the 400 ms delay is evaluated, even
        // when the new input is then dropped because no visible row is selected.
        uiHandler.removeCallbacks(pendingUpdate); // cancel any previous pending run

        // Null means there is no visible selected row, so the input is dropped.
        final Pair<String[], Boolean> parsed = this.model.getParsedValue(expression);
        if (parsed == null) {
            return;
        }
        // The Boolean from the parsed pair picks which recomputation path runs when evaluation
        // reports no diagnostics.
        final boolean selfContained = parsed.second;
        // The row selected now is captured for the delayed run, while the footer check below reads
        // the model's selection again at run time.
        final Row selected = this.model.getSelectedVariable();

        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                // Sheets are reset before each evaluation, here and again before each
                // re-evaluation of a changed row.
                AbstractVisualizationPresenter.this.task.resetSheets();
                Diagnostics result = null;

                // Enabled rows take criteria of left side, operator and right side; invalid
                // criteria mark the row Selected, tell listeners results are cleared and end the
                // run, skipping the auto-calc check at the end.
                if (selected.isEnabled()){
                    QueryCriteria criteria = CriteriaParser.parse(parsed.first);
                    if (!criteria.getValid()) {
                        ((EditableRow) selected).setState(ItemState.Selected);
                        notifyFinished();
                        return;
                    }
                    ExpressionParser leftParser = new ExpressionParser(criteria.getLeft());
                    ExpressionParser rightParser = new ExpressionParser(criteria.getRight());
                    result = task.createLink(
                            leftParser.parse(task.hasCalculations()),
                            rightParser.parse(task.hasCalculations()),
                            criteria.getOperator());
                }

                else if (selected.getAttachment() == ValueType.Function) {
                    // Function rows also parse criteria, but invalid ones just leave result null,
                    // so the no-diagnostics path below still runs.
                    QueryCriteria criteria = CriteriaParser.parse(parsed.first);
                    if (criteria.getValid()) {
                        ExpressionParser leftParser = new ExpressionParser(criteria.getLeft());
                        ExpressionParser rightParser = new ExpressionParser(criteria.getRight());
                        result = task.computeComparison(selected.getIndex(),
                                leftParser.parse(task.hasCalculations()),
                                rightParser.parse(task.hasCalculations()),
                                criteria.getOperator());
                    }
                } else if (selected.getAttachment() == ValueType.TwoDimensionalPoint) {
                    // Point rows split the text into two arguments on parentheses; an invalid
                    // split leaves result null.
                    SplitResult splitParsed = ArgumentSplitter.split(parsed.first, "()");
                    if (splitParsed.getValid()) {
                        ExpressionParser firstParser = new ExpressionParser(splitParsed.getFirst());
                        ExpressionParser secondParser = new ExpressionParser(splitParsed.getSecond());
                        result = task.computeFunction(selected.getIndex(),
                                firstParser.parse(task.hasCalculations()),
                                secondParser.parse(task.hasCalculations()));
                    }
                } else if (selected.getAttachment() != ValueType.Vector) {
                    // Every kind other than Vector is evaluated as one expression for the selected
                    // row's index.
                    ExpressionParser parser = new ExpressionParser(parsed.first);

                    result = AbstractVisualizationPresenter.this.task.evaluate(selected.getIndex(),
                            parser.parse(AbstractVisualizationPresenter.this.task.hasCalculations()));
                } else {
                    // Vector rows split the text on square brackets into two components for
                    // computeResult.
                    SplitResult splitParsed = ArgumentSplitter.split(parsed.first, "[]");
                    if (splitParsed.getValid()) {
                        ExpressionParser firstParser = new ExpressionParser(splitParsed.getFirst());
                        ExpressionParser secondParser = new ExpressionParser(splitParsed.getSecond());
                        result = task.computeResult(selected.getIndex(),
                                firstParser.parse(task.hasCalculations()),
                                secondParser.parse(task.hasCalculations()));
                    }
                }

                // A null Diagnostics means the task reported no problem; a non-null one carries
                // messages that are recorded as the error of the row at its position.
                if (result == null) {
                    // No result: clear the selected variable's value if it has a footer, then recalculate
                    boolean removed = false;
                    // Passing null clears that row's error, takes it out of the changed list and
                    // resets it to Input; removed records that for the notify check.
                    if (AbstractVisualizationPresenter.this.model.getSelectedVariable().getFooter() != null){
                        AbstractVisualizationPresenter.this.model.setVariableValue(
                                AbstractVisualizationPresenter.this.model.getSelectedVariable().getIndex(), (String) null);
                        removed = true;
                    }

                    // A self-contained input only needs dependents recomputed and marked rows
                    // updated; the other path also re-checks changed rows and recomputes outputs.
                    if (selfContained) {
                        recalculateDependents(selected.getIndex());

                        //update marked
                        for (int markedId : (ArrayList<Integer>) task.getMarkedIds()) {

                            // Marked ids that are not outputs become read-only and leave the
                            // changed list.
                            if (!task.getOutputIds().contains(markedId)) {
                                Row markedVariable = model.getVariableById(markedId);
                                if (markedVariable != null) {
                                    model.markReadOnly(markedVariable);
                                }
                            }
                        }

                        // This can notify a second time, after recalculateDependents already did.
                        if (AbstractVisualizationPresenter.this.task.getOutputIds().size() > 0 || removed ||
                                AbstractVisualizationPresenter.this.task.getMarkedIds().size() > 0  ||
                                model.getChangedVariables().size() > 0 ) {
                            // Notify the listeners if anything may have changed
                            notifyResultsChanged(null);
                        }

                    } else {
                        recalculateDependents(selected.getIndex());

                        // Iterate a copy: setVariableValue adds to and removes from the changed list
                        for (Row changed : new ArrayList<Row>((ArrayList<Row>) model.getChangedVariables())) {
                            // Highlighted rows and output rows are not re-evaluated. Each other
                            // changed row is parsed from its labels; a null result clears its
                            // error, otherwise the error goes to the row at the result's position,
                            // which may be a different row.
                            if (!changed.isHighlighted() && !task.getOutputIds().contains(changed.getIndex())) {
                                task.resetSheets();
                                ExpressionParser parser =
                                        new ExpressionParser(changed.getLabels());
                                result = task.evaluate(
                                        changed.getIndex(),
                                        parser.parse(
                                                AbstractVisualizationPresenter.this.task.hasCalculations()));
                                if (result == null) {
                                    AbstractVisualizationPresenter.this.model.setVariableValue(changed.getIndex(), (String) null);
                                } else {
                                    AbstractVisualizationPresenter.this.model.setVariableValue(
                                            result.getPosition(), result.joinMessages());

                                }
                            }
                        }
                        // Outputs are recomputed only after the changed rows are re-checked.
                        recalculateAll();
                        //update marked
                        for (int markedId : (ArrayList<Integer>) task.getMarkedIds()) {

                            if (!task.getOutputIds().contains(markedId)) {
                                Row markedVariable = model.getVariableById(markedId);
                                if (markedVariable != null) {
                                    model.markReadOnly(markedVariable);
                                }
                            }
                        }

                        if (task.getOutputIds().size() > 0 || removed ||
                                task.getMarkedIds().size() > 0  ||
                                model.getChangedVariables().size() > 0 ) {
                            // Notify the listeners if anything may have changed
                            notifyResultsChanged(null);
                        }
                    }
                    // The presentation listener hears about the task after either no-diagnostics
                    // path, but not when an error was recorded.
                    notifyPresentationChanged();
                } else {


                    // The error is recorded on the row at the result's position, not necessarily
                    // the selected one, and keeps that row in the changed list until cleared.
                    AbstractVisualizationPresenter.this.model.setVariableValue(
                            result.getPosition(), result.joinMessages());
                    recalculateDependents(selected.getIndex());
                    // Listeners are told results are cleared when the task is ready, even though
                    // an error was just recorded.
                    if (task.isReady()) {
                        notifyFinished();
                    }
                }

                // After either path, a ready task in auto-calc mode marks every editable row
                // Calculated and notifies listeners, so onResultsCleared can fire twice in one
                // run.
                if (AbstractVisualizationPresenter.this.task.isReady() && AbstractVisualizationPresenter.this.task.isAutoCalc()) {
                    ArrayList<Row> variables = AbstractVisualizationPresenter.this.model.getEditableVariables();
                    for (Row next : variables) {
                        ((EditableRow) next).setState(ItemState.Calculated);
                    }
                    notifyFinished();
                }

            }
        };

        // The run is posted to the main looper, so it executes on the UI thread 400 ms after the
        // last accepted input.
        uiHandler.postDelayed(pendingUpdate, 400);
    }

    @Override
    public View getGraphicView() {
        if (view != null) {
            // Null when no view was given.
            return view.getView();
        }
        return null;
    }

    @Override
    public void selectRow(Row variable) {
        // Selection is ignored when there is no model.
        if (AbstractVisualizationPresenter.this.model != null) {
            AbstractVisualizationPresenter.this.model.selectVariable(variable);
        }
    }

    @Override
    public ArrayList getRows(Integer index) {
        if (AbstractVisualizationPresenter.this.model != null) {
            // A null index returns every calculated row; with no model null is returned.
            return AbstractVisualizationPresenter.this.model.getVariablesOf(index);
        }
        return null;
    }

    @Override
    public Boolean isFormulaAvailable() {
        return this.enabled;
    }

    @Override
    public Row getSolutionRow(){
        return this.model.getSelectedVariable();
    }

    @Override
    public ArrayList getInitialRows(){
        // The highest-priority rows: the result a screen's solution button opens.
        return this.model.getAuxiliaryVariables();
    }

    @Override
    public boolean isGroupExpanded(Integer index) {
        // A group counts as expanded as soon as one of its rows is expandable.
        for (Row next : (ArrayList<Row>) getRows(index)) {
            if (next.isExpandable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    /**
     * Returns the visualization view managed by this presenter.
     *
     * @return the visualization view
     */
    public ExerciseSettings getExtra() {
        return this.view;
    }

    @Override
    /**
     * Returns whether this presenter supports interactive input.
     *
     * @return true always
     */
    public boolean isAnimated() {
        return true;
    }

    @Override
    public boolean isZoomable() {
        return true;
    }

    @Override
    /**
     * Returns the current {@link ItemState} of the selected variable,
     * or null if no variable is selected.
     *
     * @return state of the selected variable, or null
     */
    public ItemState getState() {
        if (this.model.getSelectedVariable() != null) {
            return this.model.getSelectedVariable().getState();
        }
        return null;
    }

    @Override
    /**
     * Returns whether the presenter is currently loading data.
     *
     * @return always false
     */
    public boolean hasCategories() {
        return false;
    }

    @Override
    /**
     * Clears all variable values and notifies the presentation listener.
     */
    public void resetAll() {
        // model.clear also clears the task itself and empties the changed list before the listener
        // is told.
        this.model.clear();
        notifyPresentationChanged();
    }

    @Override
    /**
     * Returns the editable variables (the task's visible slots), which the screen lists as its
     * main rows.
     *
     * @return the editable variable list
     */
    public ArrayList getMainRows() {
        return this.model.getEditableVariables();
    }

    @Override
    /**
     * Returns the unique identifier of this presenter's view.
     *
     * @return the view's unique id
     */
    public int getGraphicIndex() {
        // Throws when there is no view. isGraphicReady is the null-checked check.
        return view.getUniqueId();
    }

    @Override
    /**
     * Returns whether the visualization view is currently available and active.
     *
     * @return true if the view exists and is active
     */
    public boolean isGraphicReady() {
        return view != null && view.isVisualizationActive();
    }

    @Override
    /**
     * Registers a listener for visualization click events.
     *
     * @param listener the callback to notify on click
     */
    public void setOnVisualizationClickListener(VisualizationClickListener listener) {
        // Only one click listener is kept; a new one replaces the old.
        clickListener = listener;
    }

    @Override
    /**
     * Passes the variable type change listener on to the view, if there is one.
     *
     * @param listener the listener to pass on
     */
    public void setPresentationVariableTypeChangeListener(VariableTypeListener listener) {
        if (view != null){
            view.setPresentationVariableChangeListener(listener);
        }
    }

    @Override
    /**
     * Sets the result listener for completion callbacks.
     *
     * @param listener the callback for task completion
     */
    public void setResultListener(ResultListener listener) {
        // A new result listener replaces any earlier one.
        resultListener = listener;
    }
}
