/*
 * Base InputHandler that builds rows from a task's argument table and tracks their selection,
 * values and errors. initializeVariables turns each non-optional slot into an InputField, places
 * visible slots in the editable list and the rest in the calculated list, and selects the first
 * row. The changed list holds rows that carry a task error: setVariableValue adds and drops them,
 * while updateValues, markReadOnly and removeFromChanged only drop them. A subclass must assign
 * the task field before initializeVariables runs, since loadTask reads it.
 */
package app.presenter;

import android.util.Pair;

import app.cell.EditableRow;
import app.cell.ItemState;
import app.cell.Row;
import app.formula.ArgumentTable;
import app.formula.CalcSheetBase;
import app.formula.PropertyFlag;
import calc.field.InputField;
import sum.DataListener;
import sum.IndexProvider;
import sum.InputHandler;
import sum.VariableEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class AbstractVariableModel implements InputHandler {

    /** Current task instance delegated to calculate mathematical results. */
    protected CalcSheetBase task;
    /** Row currently selected by user interaction. */
    protected EditableRow selectedVariable;
    /** Value of the cached group identifier. */
    protected Integer cachedGroupId = -1;
    /** List of editable variables whose values have changed. */
    private final ArrayList changedVariables = new ArrayList();
    /** Stores editable rows that can be modified by the user. */
    private final ArrayList editableVariables = new ArrayList();
    /** Rows whose argument slot has the highest priority. */
    private final ArrayList auxiliaryVariables = new ArrayList();
    /** Rows that are not in the editable list. */
    protected ArrayList calculatedVariables;
    /** Rows of the last requested group. */
    protected ArrayList filteredVariables;
    /** Listener responsible for observing data modifications. */
    protected DataListener changeListener;

    /**
     * Filled from createVariableNames; it stays null unless a subclass overrides that method, and
     * then getVariableNames returns null and initializeVariables skips the visibility pass.
     */
    private List variableNames;

    /** Argument table of the task. */
    protected ArgumentTable taskDefinition;


    /**
     * Passes the data listener a provider of the selected variable's index.
     */
    private void registerIndexProvider() {
        // Nothing happens until a listener is set. The provider reads selectedVariable each time
        // getIndex is called, so it reports the current selection rather than the one at
        // registration, and throws if no row is selected when asked.
        if (changeListener != null) {
            changeListener.onDataChanged(new IndexProvider() {
                @Override
                public int getIndex() {
                    return AbstractVariableModel.this.selectedVariable.getIndex();
                }
            });
        }
    }


    /**
     * Returns the rows that currently hold calculated values.
     *
     * @return list of variables encapsulating finished calculations.
     */
    @Override
    public ArrayList getCalculatedVariables() {
        // Builds a new list on each call: calculated rows in Calculated or Mixed state come first,
        // then editable rows that are in Calculated state only, each group in list order.
        ArrayList list = new ArrayList();
        for (Row next : (ArrayList<Row>) this.calculatedVariables) {
            if (next.getState() == ItemState.Calculated || next.getState() == ItemState.Mixed) {
                list.add(next);
            }
        }
        for (Row next : (ArrayList<Row>) this.editableVariables) {
            if (next.getState() == ItemState.Calculated) {
                list.add(next);
            }
        }
        return list;
    }


    /**
     * Provides access to the currently active task model.
     *
     * @return task instance delegated for computation.
     */
    @Override
    public final CalcSheetBase getTask() {
        return this.task;
    }

    /**
     * Provides the list of exercise variable names.
     *
     * @return list containing variable association details.
     */
    @Override
    public final List getVariableNames() {
        return this.variableNames;
    }


    @Override
    public void clear() {
        // Every row in both lists is cast to EditableRow and cleared; auxiliary rows also sit in
        // one of these lists, so they are cleared too, while the selection is left as it is.
        for (Row next : (ArrayList<Row>) this.calculatedVariables) {
            ((EditableRow) next).clear();
        }
        for (Row next : (ArrayList<Row>) this.editableVariables) {
            ((EditableRow) next).clear();
        }
        changedVariables.clear();
        this.task.clear();
    }

    @Override
    public Pair getParsedValue(String input) {
        // Input is parsed only by a selected row that is visible; otherwise null is returned,
        // which the presenter treats as input to drop.
        if (this.selectedVariable != null && this.selectedVariable.isVisible()) {
            return this.selectedVariable.lookupPair(input);
        }
        return null;
    }

    @Override
    public ArrayList getVariables() {
        // Returns the calculated list field itself, so callers see later changes to it.
        return calculatedVariables;
    }

    @Override
    public void selectVariable(Row variable) {
        // The previous row is hidden before the new one is shown; a null argument throws on
        // setVisible, and a row that is not an EditableRow throws on the cast.
        if (this.selectedVariable != null) {
            this.selectedVariable.setVisible(false);
        }
        this.selectedVariable = (EditableRow) variable;

        this.selectedVariable.setVisible(true);

        registerIndexProvider();
    }

    @Override
    public ArrayList getVariablesOf(Integer category) {
        // A null category means no filter: the whole calculated list is returned.
        if (category == null) {
            return this.calculatedVariables;
        }
        if (this.filteredVariables == null) {
            this.filteredVariables = new ArrayList();
        }
        if (cachedGroupId == category) {
            return this.filteredVariables;
        }
        // The same filteredVariables list object is refilled and returned on every filtered call,
        // so a list obtained earlier changes when another category is requested.
        filteredVariables.clear();
        for (Row next : (ArrayList<Row>) this.calculatedVariables) {
            if (next.getValue() == category) {
                filteredVariables.add(next);
            }
        }
        return this.filteredVariables;
    }

    @Override
    public void removeFromChanged(Row variable) {
        ((EditableRow) variable).clear();
        if (changedVariables.contains(variable)) {
            changedVariables.remove(variable);
        }
    }

    @Override
    public Row getSelectedVariable() {
        return this.selectedVariable;
    }

    @Override
    public ArrayList getEditableVariables() {
        return this.editableVariables;
    }

    @Override
    public void setDataListener(DataListener listener) {
        this.changeListener = listener;
        registerIndexProvider();
    }

    @Override
    public Row getVariableById(int identifier) {
        // Calculated rows are searched before editable rows and the first matching index wins;
        // null is returned when nothing matches.
        for (Row next : (ArrayList<Row>) this.calculatedVariables) {
            if (next.getIndex() == identifier) {
                return next;
            }
        }
        for (Row next : (ArrayList<Row>) this.editableVariables) {
            if (next.getIndex() == identifier) {
                return next;
            }
        }
        return null;
    }

    @Override
    public ArrayList getChangedVariables() {
        return changedVariables;
    }

    @Override
    public ArrayList getAuxiliaryVariables() {
        return this.auxiliaryVariables;
    }

    @Override
    public void setVariableValue(int index, String error) {
        // The string is stored as the row's task error rather than as a value. A non-null error
        // adds the row to the changed list once; null removes it and resets its state to Input. An
        // index with no row leaves target null and the cast call throws.
        Row target = getVariableById(index);
        ((InputField) target).setTaskError(error);
        if (error != null) {
            if (!changedVariables.contains(target)) {
                changedVariables.add(target);
            }
        } else {
            changedVariables.remove(target);
            ((EditableRow) target).setState(ItemState.Input);
        }
    }

    @Override
    public void markReadOnly(Row variable) {
        ((EditableRow) variable).setState(ItemState.ReadOnly);
        if (changedVariables.contains(variable)) {
            changedVariables.remove(variable);
        }
    }

    @Override
    public void updateValues(Row current, String[] mathOps, ItemState calculated) {
        ((EditableRow) current).setLabels(mathOps, calculated);
        // Only a Calculated or Mixed state takes the row out of the changed list; other states
        // update the labels and leave its membership unchanged.
        if ((calculated == ItemState.Calculated || calculated == ItemState.Mixed) && changedVariables.contains(current)) {
            changedVariables.remove(current);
        }
    }

    /**
     * Builds the rows from the task's argument table and selects the first one.
     */
    protected void initializeVariables() {
        // A fresh calculated list is made on each call, while editable and auxiliary rows are
        // appended to their existing lists.
        this.calculatedVariables = new ArrayList();
        // loadTask reads this.task, so a subclass must have set it before this call; the following
        // getTask returns that same field.
        this.taskDefinition = loadTask();
        this.task = getTask();

        List stringRows = new ArrayList();

        this.variableNames = createVariableNames();

        for (Integer next : (Set<Integer>) this.taskDefinition.keys()) {
            int currentIndex = next;
            if (this.task.isOptional(currentIndex)) {
                continue;
            }

            InputField current = new InputField(
                    taskDefinition.getTokens(currentIndex), new String[]{""},
                    currentIndex, task.getOutputIds().contains(currentIndex), null, task.getName(currentIndex));


            current.setSelectedIndex(
                    taskDefinition.getDefaultValue(currentIndex).ordinal());

            current.setResultText(taskDefinition.getSlot(currentIndex).getLabel());


            // Collects each distinct row value once; these values decide below which variable name
            // entries become visible.
            if (!stringRows.contains(current.getValue())) {
                stringRows.add(current.getValue());
            }

            // Fixed slots both start as ReadOnly and keep ReadOnly as their default state.
            if (taskDefinition.getSlot(currentIndex).isFixed()) {
                current.setDefaultState(ItemState.ReadOnly);
                current.setState(ItemState.ReadOnly);
            }
            current.setItemType(taskDefinition.getSlot(currentIndex).getValueType());
            current.setRichEnabled(
                    taskDefinition.getSlot(currentIndex).hasFlag(PropertyFlag.AllowsUndefinedValue));

            if (taskDefinition.getSlot(currentIndex).getTransparency() != null) {
                current.setIndex(
                        taskDefinition.getSlot(currentIndex).getTransparency().getColor());
            }
            current.lookupPair("");
            // Visible slots become locked editable rows, nullable when they hold an expression;
            // all other slots become calculated rows.
            if (taskDefinition.getSlot(currentIndex).isVisible()) {
                current.lock();
                if (taskDefinition.getSlot(currentIndex).isExpression()) {

                    current.setNullable(true);
                }
                this.editableVariables.add(current);
            } else {
                this.calculatedVariables.add(current);
            }
            if (taskDefinition.getSlot(currentIndex).hasHighestPriority()) {
                this.auxiliaryVariables.add(current);
            }
        }
        // Entries without a group id are shown, entries whose group matches a row value are shown,
        // and the rest keep their current visibility.
        if (this.variableNames != null) {
            for (VariableEntry next : (List<VariableEntry>) this.variableNames) {
                if (next.getGroupId() == null) {
                    next.setVisible(true);
                } else {
                    if (stringRows.contains(next.getGroupId())) {
                        next.setVisible(true);
                    }
                }
            }
        }

        // The first editable row is preferred; with no editable rows the first calculated row is
        // selected, and with no rows at all get(0) throws IndexOutOfBoundsException.
        if (this.editableVariables.size() == 0) {
            selectVariable((Row) calculatedVariables.get(0));
        } else {
            selectVariable((Row) editableVariables.get(0));
        }
    }

    /**
     * Returns the argument table of the current task.
     *
     * @return task definition utilized in this model.
     */
    protected final ArgumentTable loadTask() {
        return task.getCellTable();
    }

    protected List createVariableNames() {
        return null;
    }


}
