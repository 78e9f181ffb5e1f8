/*
 * Keeps, for each cell id, a map of sheets (calculation steps, input data, formula, explanations)
 * holding MathLine lists, plus lists of input, output, marked and blocked ids. Evaluation and
 * value storage are left to subclasses through evaluateCell, setCell, getCellValue and
 * recalculate. Setting a value goes through setValue to addInput or removeInput, and these call
 * recalculate when autoRecalc is on. Sheet building is bracketed by beginCalculation and
 * endCalculation, whose nesting depth decides when a cell's sheets are wiped. collectInputs then
 * builds the formula and data sheets and pulls in the lines of dependent cells, and a successful
 * checkCell resets all sheets and outputs through onEvaluated.
 */
package app.formula;

import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.expr.Direction;
import app.expr.InfiniteSolutions;
import app.expr.NoSolutionResult;
import app.expr.Presentation;
import app.expr.SimplePresentation;
import app.expr.SimpleSetPresentation;
import app.expr.StaticListPresentation;
import geometry.Equation;
import i18n.Messages;
import math.CompositeExpression;
import math.TextValue;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.TextFormatter;

public abstract class CalcSheetBase {

    /**
     * Ids recorded by markOutput during a calculation. resetSheets empties this list, and
     * getDirection checks it before inputIds.
     */
    protected ArrayList outputIds = new ArrayList();
    /**
     * Source of every ArgumentSlot lookup. getCell reads it without a null check, so it must be
     * set before any per-cell query.
     */
    protected ArgumentTable cellTable;
    /**
     * Maps a cell id to a LinkedHashMap keyed by SheetKind ordinal, whose values are LineList
     * sheets. beginCalculation creates it lazily.
     */
    protected HashMap sheets;
    /**
     * Cell id to display name, read only by getName; while it is null every name is null.
     */
    protected LinkedHashMap names;
    /**
     * fromId to toId pairs, created on the first mapId call. collectInputs uses it to skip a
     * dependent cell whose mapped id was already copied.
     */
    protected LinkedHashMap remap;
    protected ArrayList blockedIds = new ArrayList();
    /**
     * Cells that currently hold a given value, in the order they were added. That order is the row
     * order of the input data sheet.
     */
    protected ArrayList inputIds = new ArrayList();
    /**
     * Mirrors each slot's marked state. setMarked keeps it free of duplicates.
     */
    protected ArrayList markedIds = new ArrayList();
    /**
     * When true, every addInput and removeInput triggers recalculate at once.
     */
    private boolean autoRecalc = true;
    /**
     * Lets refreshCell run when only one input is set instead of at least two.
     */
    protected boolean allowSingleInput = false;
    /**
     * beginCalculation increments this and endCalculation decrements it. Only a call made at depth
     * zero wipes the cell's sheets.
     */
    protected int nestingDepth = 0;
    protected int activeId;
    /**
     * Created on the first addFlagged call. Flagged ids are never recorded by markOutput.
     */
    private ArrayList flagged;

    /**
     * Each constant's ordinal is used as the key in the per-cell sheet maps, so reordering the
     * constants changes which sheet every stored key refers to.
     */
    public static enum SheetKind {
        Calculations,
        InputData,
        Formula,
        Result,
        Explenation;
    }

    public String[] getHeaders() {
        return null;
    }

    public String getName(int cellId) {
        if(names != null)
            return (String) names.get(cellId);
        else
            return null;
    }

    /**
     * Returns null when the cell has no sheet map or its map is empty. A non-empty map without a
     * Calculations entry also yields null.
     */
    public LineList getCalculations(int id) {
        if(sheets != null && sheets.get(id) != null && !((LinkedHashMap) sheets.get(id)).isEmpty())
            return (LineList) ((LinkedHashMap) sheets.get(id)).get(SheetKind.Calculations.ordinal());
        else
            return null;
    }

    /**
     * Empties the child id list of every calculation line in place and returns the same list. When
     * clearValues is true the cell must already have a calculations sheet.
     */
    public LineList clearParts(int id, boolean clearValues) {
        LineList sheet = getCalculations(id);
        if(clearValues) {
            ArrayList items = sheet.getItems();
            for(Object line1 : items) {
                MathLine line = ((MathLine)line1);
                line.getChildren().clear();
            }
        }
        return sheet;
    }

    public Pair getPair(int id,double value) {
        return null;
    }

    public boolean isFlagged(int id) {
        if(flagged != null)
            return flagged.contains(id);
        else
            return false;
    }

    public void setAutoRecalc(boolean autoRecalc) {
        this.autoRecalc = autoRecalc;
    }

    /**
     * Puts the line first, ahead of lines already present. A null part is ignored, but otherwise
     * the calculations sheet must exist.
     */
    public void insertPart(int id, MathLine part) {
        if(part != null) {
            LineList sheet = getCalculations(id);
            ArrayList items = sheet.getOrCreateItems();
            items.add(0, part);
        }
    }

    public ArrayList getFlaggedList() {
        return null;
    }

    /**
     * Returns a one-element list holding either the wrapped node (excludeName) or the node's
     * strings, or null when the cell has no value.
     */
    public ArrayList valuesOf(int cellId, boolean excludeName) {
        ArrayList result = null;
        MathNode node = this.getCellValue(cellId);

        if(node != null) {
            result = new ArrayList();
            if(excludeName)
                result.add(CompositeExpression.wrap(node));
            else
                result.add(node.toStrings());
        }

        return result;
    }

    /**
     * Always stores the node's strings. collectInputs reads element 0 as a String[] for function
     * cells.
     */
    public ArrayList getValueList(int cellId) {
        ArrayList result = null;
        MathNode node = this.getCellValue(cellId);

        if(node != null) {
            result = new ArrayList();
            result.add(node.toStrings());
        }

        return result;
    }

    public MathNode getLinkedCell(int linkId) {
        return null;
    }

    /**
     * Picks the first matching case: a constant cell, then a matrix, then a scalar, then a plain
     * value. In this class isConstantCell, isMatrix and isScalar all return false, so only
     * overriding subclasses reach the first three branches. It returns null when no value is
     * found.
     */
    public Presentation buildExpression(int cellId,boolean excludeName) {
        Presentation presentation;
        if(this.isConstantCell(cellId)) {
            presentation = new SimplePresentation(getCellValue(cellId));
            MathNode linkedCell = this.getLinkedCell(cellId);
            // A constant that has a linked cell is shown as a set pairing its value with the
            // linked node.
            if(linkedCell != null) {
                SimplePresentation left = new SimplePresentation(linkedCell);
                return new SimpleSetPresentation((SimplePresentation) presentation, left);
            }
        } else if(this.isMatrix(cellId)) {
            presentation = new NoSolutionResult();
        } else if(this.isScalar(cellId)) {
            presentation = new InfiniteSolutions();
        } else {
            MathNode node = this.getCellValue(cellId);
            if (node != null) {
                presentation = new SimplePresentation(node);
            } else {
                ArrayList rows = this.valuesOf(cellId,excludeName);
                if(rows == null)
                    return null;
                presentation = new StaticListPresentation(rows);
            }
        }
        return presentation;
    }

    /**
     * An id found in both lists is reported as Output, because outputIds is checked first.
     */
    public Direction getDirection(int id) {
        if(this.outputIds.contains(id))
            return Direction.Output;
        else if(this.inputIds.contains(id))
            return Direction.Input;
        else
            return Direction.Undefined;
    }

    public ArrayList getMarkedIds() {
        return markedIds;
    }

    public boolean hasCalculations() {
        return true;
    }

    public ArrayList getOutputIds() {
        return outputIds;
    }

    public ArgumentTable getCellTable() {
        return cellTable;
    }

    /**
     * Builds a new list with the input data lines first, then the calculation lines. It returns
     * null when the cell has no non-empty sheet map.
     */
    public LineList getSheet(int id,boolean excludeOutcome) {
        if(sheets != null && sheets.get(id) != null && !((LinkedHashMap) sheets.get(id)).isEmpty()) {
            LineList sheet = new LineList();
            sheet.appendList((LineList) ((LinkedHashMap) sheets.get(id)).get(SheetKind.InputData.ordinal()));
            sheet.appendList((LineList) ((LinkedHashMap) sheets.get(id)).get(SheetKind.Calculations.ordinal()));
            // With excludeOutcome, every line in the combined list has its child id list emptied.
            if(excludeOutcome) {
                ArrayList items = sheet.getItems();
                for(Object line1 : items) {
                    MathLine line = (MathLine)line1;
                    line.getChildren().clear();
                }
            }
            return sheet;
        }
        else
            return null;
    }

    public LineList getInputSheet(int targetId) {
        return getSheet(targetId, false);
    }

    /**
     * Empties the inputs, then outputs, sheets and blocked ids through resetSheets, then the id
     * remapping. markedIds and flagged are kept.
     */
    public void clear() {
        this.inputIds.clear();
        this.resetSheets();
        this.clearRemap();
    }

    public Diagnostics createLink(MathNode first,MathNode second,Relation relation) {
        return null;
    }

    public Diagnostics computeComparison(int id,MathNode first,MathNode second,Relation relation) {
        return null;
    }

    public Diagnostics computeFunction(int id,MathNode first,MathNode second) {
        return null;
    }

    public Diagnostics computeResult(int id,MathNode first,MathNode second) {
        return null;
    }

    /**
     * Returns the first calculation line only when it has a reference, otherwise null. A
     * calculations sheet that exists must contain at least one line.
     */
    public MathLine getFirstPart(int id) {
        LineList sheet = getCalculations(id);
        if(sheet != null) {
            MathLine part = sheet.getItem(0);
            return !part.hasRef()?null:part;
        } else {
            return null;
        }
    }

    /**
     * Translates cell ids held by the state into slot index lists from table, and returns the same
     * state object; the table needs a slot for every id it looks up.
     */
    public FormatState resolveDependencies(FormatState state,ArgumentTable table) {
        if(state != null) {
            // All selected ids are flattened into one list of indices. Ids whose slot has no
            // indices are dropped. Example: selected [3,5], slot 3 lists [7,8] and slot 5 lists
            // none, so the selection becomes [7,8].
            if(state.getSelectedIndices() != null && state.getSelectedIndices().size() > 0) {
                ArrayList inputs = new ArrayList();
                Iterator iterator = state.getSelectedIndices().iterator();

                while(iterator.hasNext()) {
                    int cellId = (Integer)iterator.next();
                    ArrayList indices = table.getSlot(cellId).getIndexList();
                    if(indices != null && indices.size() > 0) {
                        inputs.addAll(indices);
                    }
                }

                state.setSelectedIndices(inputs);
            }

            // A single selection is replaced by the first index of its slot and is left unchanged
            // when that slot has no indices.
            if(state.getSelected() > -1) {
                ArrayList indices = table.getSlot(state.getSelected()).getIndexList();
                if(indices != null && indices.size() > 0) {
                    state.setSelected((Integer)indices.get(0));
                }
            }
        }

        return state;
    }

    // Replaces the cell ids referenced by each calculation line with the slots' index lists.
    public void resolvePartDependencies(int id) {
        LineList sheet = getCalculations(id);
        if(sheet != null) {
            for(Object line1 : sheet.getItems()) {
                MathLine line = (MathLine)line1;
                // Each child cell id is swapped for its slot's indices, so the checks below
                // compare indices rather than cell ids. Every child id needs a slot in cellTable.
                if(line.getChildren() != null && line.getChildren().size() > 0) {
                    ArrayList inputs = new ArrayList();
                    for(Object cellId : line.getChildren()) {
                        ArrayList indices = cellTable.getSlot((Integer)cellId).getIndexList();
                        if(indices != null && indices.size() > 0) {
                            inputs.addAll(indices);
                        }
                    }
                    line.setChildren(inputs);
                }

                // The target becomes the first index of its slot. If the converted children
                // already contain that index and the slot has a second one, the second is used
                // instead. Example: target slot [4,9] and children [4] give target 9.
                if(line.getTargetIndex() > -1 && cellTable.getSlot(line.getTargetIndex()) != null) {
                    ArrayList indices = cellTable.getSlot(line.getTargetIndex()).getIndexList();
                    if(indices != null && indices.size() > 0) {
                        if(line.getChildren() != null && line.getChildren().contains(indices.get(0)) && indices.size() > 1) {
                            line.setTargetIndex((Integer)indices.get(1));
                            continue;
                        }
                        line.setTargetIndex((Integer)indices.get(0));
                    }
                }
            }
        }
    }

    public void clearRemap() {
        if(this.remap != null) {
            this.remap.clear();
        }

    }

    /**
     * Returns a one-element list holding Constant, or null when constants are not allowed.
     * allowsConstants is false in this class.
     */
    public ArrayList getConstantTypes() {
        if(this.allowsConstants()) {
            ArrayList types = new ArrayList();
            types.add(TokenType.Constant);
            return types;
        } else {
            return null;
        }
    }

    public ArrayList getBlockedIds() {
        return blockedIds;
    }

    public boolean isTwoDimensionalPoint(int cellId) {
        return this.getCellType(cellId) == ValueType.TwoDimensionalPoint;
    }

    public boolean isVector(int cellId) {
        return this.getCellType(cellId) == ValueType.Vector;
    }

    public boolean isMatrix(int cellId) {
        return false;
    }

    public boolean isScalar(int cellId) {
        return false;
    }

    public boolean isText(int cellId) {
        return this.getCellType(cellId) == ValueType.Text;
    }

    public LinkedHashMap getRemap() {
        return this.remap;
    }

    public boolean isFunction(int cellId) {
        return this.getCellType(cellId) == ValueType.Function;
    }

    public boolean allowsConstants() {
        return false;
    }

    protected void initialize() {}

    /**
     * A cell without a slot counts as Number, so isText, isVector, isFunction and
     * isTwoDimensionalPoint all return false for it.
     */
    public ValueType getCellType(int cellId) {
        ArgumentSlot cell =  getCell(cellId);
        if(cell != null)
            return cell.getValueType();
        else
            return ValueType.Number;
    }

    /**
     * A link counts only when the node is non-null and not an empty node. isUsable applies the
     * same test.
     */
    protected boolean isValidLink(MathNode node) {
        return node != null && !CompositeExpression.isEmptyNode(node);
    }

    public String[] getCellArgs(int cellId) {
        ArgumentSlot cell =  getCell(cellId);
        if(cell != null)
            return cell.getAliases();
        else
            return null;
    }

    public boolean isOptional(int cellId) {
        ArgumentSlot cell =  getCell(cellId);
        if(cell != null)
            return cell.isOptional();
        else
            return false;
    }

    /**
     * Each call must pair with an earlier beginCalculation; no lower bound is checked here.
     */
    public void endCalculation(int id) {
        this.nestingDepth--;
    }

    /**
     * A second mapping for the same fromId replaces the first.
     */
    public void mapId(int fromId, int toId) {
        if(this.remap == null) {
            this.remap = new LinkedHashMap();
        }

        this.remap.put(fromId, toId);
    }

    public ArgumentSlot getCell(int cellId) {
        return this.cellTable.getSlot(cellId);
    }

    /**
     * Sets the alternate label of the last calculation line, so the sheet must exist and be
     * non-empty.
     */
    public void setSuffix(int cellId,String altLabel) {
        getCalculations(cellId).getItem(getCalculations(cellId).size() - 1).setAltLabel(altLabel);
    }

    public boolean isRemapped(int cellId) {
        return this.remap == null?false:this.remap.containsKey(cellId);
    }

    public void setCellFlag(int cellId,boolean flag) {
        ArgumentSlot slot = getCell(cellId);
        if(slot != null)
            slot.setVisible(flag);
    }

    public void setCellNames(int cellId,String[] names) {
        ArgumentSlot slot = getCell(cellId);
        if(slot != null)
            slot.setAliases(names);
    }

    public void setCellOptional(int cellId,boolean flag) {
        ArgumentSlot slot = getCell(cellId);
        if(slot != null)
            slot.setOptional(flag);
    }

    public void setCellFormat(int targetId, PropertyFlag flag) {
        ArgumentSlot slot = getCell(targetId);
        if(slot != null)
            slot.setFlag(flag);
    }

    /**
     * Updates the slot and keeps markedIds in step, adding the id once and removing it when
     * unmarked. Nothing changes for an id without a slot.
     */
    public void setMarked(int targetId, boolean marked) {
        ArgumentSlot slot = getCell(targetId);
        if(slot != null) {
            slot.setMarked(marked);
            if(marked) {
                if(!markedIds.contains(targetId))
                    markedIds.add(targetId);
            } else if(markedIds.contains(targetId)) {
                // Removing an Integer object is needed here, since remove(int) would remove by
                // position.
                markedIds.remove(Integer.valueOf(targetId));
            }
        }
    }

    /**
     * Level -1 means every line of the source sheet is copied, duplicates included.
     */
    protected void copyCells(int targetId,int cellId) {
        copyCellsLimited(targetId, cellId, -1);
    }

    protected void copyCellsLimited(int targetId,int sourceId,int level) {
        copyCellsFiltered(targetId, sourceId, level, false);
    }

    protected void copyCellsFiltered(int targetId,int cellId,int level,boolean allOthers) {
        LineList sheet = getCalculations(cellId);
        appendParts(targetId, sheet.getItems(), level, allOthers);
    }

    public void appendListFiltered(int id,LineList list,int level,boolean allOthers) {
        appendParts(id, list != null ? list.getItems() : null, level, allOthers);
    }

    /**
     * With level -1 all items are appended as they are. Otherwise a line is kept only if its
     * indent is at most level and it is fixed, or not already in the target, or allOthers is set.
     * Example: at level 0, a line with indent 1 is dropped. A non-fixed line with indent 0 that is
     * already present is also dropped unless allOthers is set.
     */
    public void appendParts(int id,ArrayList items,int level,boolean allOthers) {
        // The target cell's calculations sheet must already exist.
        LineList sheet = getCalculations(id);
        ArrayList myItems = sheet.getOrCreateItems();
        if(items != null) {
            if(level == -1) {
                myItems.addAll(items);
            } else {
                Iterator iterator = items.iterator();

                while (iterator.hasNext()) {
                    MathLine line = (MathLine) iterator.next();
                    if (line.getIndent() <= level && (allOthers || line.isFixed() || !myItems.contains(line))) {
                        myItems.add(line);
                    }
                }
            }
        }
    }

    /**
     * Creates the cell's sheet map if needed, then increments the nesting depth.
     */
    public void beginCalculation(int id) {
        if(this.sheets == null) {
            this.sheets = new HashMap();
        }

        if(!this.sheets.containsKey(id) || this.sheets.get(id) == null) {
            this.sheets.put(id, new LinkedHashMap());
        }

        // Only the outermost call records the active cell and discards that cell's earlier sheets.
        // Nested calls keep what earlier nested work put there.
        if(this.nestingDepth == 0) {
            this.activeId = id;
            ((LinkedHashMap)this.sheets.get(id)).clear();
        }

        // Runs after the wipe above, so an outermost call always starts with a fresh, empty
        // Calculations sheet.
        if(((LinkedHashMap)this.sheets.get(id)).isEmpty() || !((LinkedHashMap)this.sheets.get(id)).containsKey(SheetKind.Calculations.ordinal())) {
            LineList sheet = new LineList();
            sheet.setTitle(Messages.get("Obliczenia:"));
            ((LinkedHashMap)this.sheets.get(id)).put(SheetKind.Calculations.ordinal(), sheet);
        }

        ++this.nestingDepth;
    }

    public void addPart(int id, MathLine part) {
        LineList sheet = getCalculations(id);
        sheet.appendItem(part);
    }

    protected void appendPart(int targetId, LineList source) {
        appendList(targetId, source, -1);
    }

    public void appendList(int id, LineList list, int level) {
        appendListFiltered(id, list, level, false);
    }

    public LineList getFormulaSheet(int id) {
        return sheets != null && sheets.get(id) != null && !((LinkedHashMap) sheets.get(id)).isEmpty()?(LineList)((LinkedHashMap)this.sheets.get(id)).get(SheetKind.Formula.ordinal()):null;
    }

    public LinkedHashMap getSheets(int id) {
        return this.sheets != null?(LinkedHashMap)this.sheets.get(id):null;
    }

    /**
     * Replaces any existing formula sheet with one holding the source's items. The target needs a
     * sheet map from beginCalculation, and a null source is ignored.
     */
    public void addFormulaSheet(int targetId, LineList source) {
        if(source != null) {
            LineList sheet = new LineList();
            sheet.setTitle(Messages.get("Wzór:"));
            ((LinkedHashMap)this.sheets.get(targetId)).put(SheetKind.Formula.ordinal(), sheet);
            ArrayList formulaLines = sheet.getOrCreateItems();
            ArrayList items = source.getItems();
            if(items != null) {
                formulaLines.addAll(items);
            }
        }
    }

    protected abstract Diagnostics evaluateCell(int id, MathNode value);

    public abstract void setCell(int id, MathNode value);

    // Evaluates the cell; on errors it is dropped from the inputs and cleared.
    protected Diagnostics checkCell(int id, MathNode value) {
        Diagnostics diagnostics = evaluateCell(id, value);
        boolean hasErrors = diagnostics != null && diagnostics.hasErrors();
        if(hasErrors) {
            // The value is cleared before the input is removed, because removeInput may
            // recalculate right away when autoRecalc is on.
            setCell(id, null);
            if(inputIds.contains(id))
                removeInput(id);
        }
        // Called whether or not errors occurred, so overriding subclasses see every evaluation.
        onEvaluated(id, hasErrors);
        return diagnostics;
    }

    /**
     * Default hook. After an evaluation without errors it drops all outputs, sheets and blocked
     * ids so the next recalculation rebuilds them.
     */
    protected void onEvaluated(int id, boolean hasErrors) {
        if(!hasErrors)
            resetSheets();
    }

    public void setCellType(int id, ValueType type) {
        ArgumentSlot cell =  getCell(id);
        if(cell != null)
            cell.setValueType(type);
    }

    public void setCellFunction(int id,Equation desc) {

    }

    public boolean isConstantCell(int id) {
        return false;
    }

    /**
     * Relabels the last calculation line, which must exist.
     */
    public void setText(int id, String text) {
        getCalculations(id).getItem(getCalculations(id).size() - 1).setLabel(text);
    }

    public void addFlagged(int targetId) {
        if(this.flagged == null) {
            this.flagged = new ArrayList();
        }

        this.flagged.add(targetId);
    }

    /**
     * true stores Expression and false stores Number. Nothing changes for an id without a slot.
     */
    public void setScalarFlag(int targetId, boolean isScalar) {
        ArgumentSlot slot = getCell(targetId);
        if(slot != null) {
            if(isScalar) {
                slot.setValueType(ValueType.Expression);
            } else {
                slot.setValueType(ValueType.Number);
            }
        }

    }

    /**
     * Writes into the last calculation line, which must exist.
     */
    public void setFirstValue(int targetId, TextValue text) {
        getCalculations(targetId).getItem(getCalculations(targetId).size() - 1).setFirstValue(text);
    }

    /**
     * Stores the text as the second value of the last calculation line.
     */
    public void setFormatRule(int targetId, TextValue text) {
        getCalculations(targetId).getItem(getCalculations(targetId).size() - 1).setSecondValue(text);
    }

    /**
     * Adds the text to the Explanation sheet, creating it on first use, and also appends it to the
     * Calculations sheet as a separate line. It does nothing unless the cell has a non-empty sheet
     * map.
     */
    public void addExplanation(int targetId,TextValue text) {
        if(sheets != null && this.sheets.get(targetId) != null && !((LinkedHashMap)this.sheets.get(targetId)).isEmpty()) {
            LinkedHashMap sheet = (LinkedHashMap)this.sheets.get(targetId);

            LineList list = (LineList)sheet.get(SheetKind.Explenation.ordinal());
            if(list == null) {
                list = new LineList();
                list.setTitle(Messages.get("Objaśnienia:"));
                ((LinkedHashMap)this.sheets.get(targetId)).put(SheetKind.Explenation.ordinal(), list);
            }

            list.addItem(new MathLine(new String[0],text));

            ((LineList)((LinkedHashMap)this.sheets.get(targetId)).get(SheetKind.Calculations.ordinal())).addItem(new MathLine(new String[0],text));
        }
    }

    // Recalculates without the given cell so its value can be derived from the other inputs.
    protected void refreshCell(int targetId) {
        // Runs only when no outputs exist yet and at least two inputs are set, or one when
        // allowSingleInput is on.
        if(this.outputIds != null && this.outputIds.size() == 0 && (this.inputIds.size() > 1 || this.allowSingleInput && this.inputIds.size() == 1)) {
            // The target is taken out of the inputs for the recalculation and appended again
            // afterwards, so its position changes. Example: inputs [1,2,3] with refreshCell(1) end
            // as [2,3,1].
            int removedIndex = inputIds.indexOf(targetId);
            if(removedIndex>=0)
                inputIds.remove(removedIndex);
            // Function cells are saved and restored through their equation description instead of
            // their value.
            if(this.getCellType(targetId) != ValueType.Function) {
                MathNode savedValue = this.getCellValue(targetId);
                this.setCell(targetId, null);
                this.recalculate();
                this.setCell(targetId, savedValue);
            } else {
                Equation desc = this.getCellDesc(targetId);
                this.setCellFunction(targetId, null);
                this.recalculate();
                this.setCellFunction(targetId, desc);
            }
            if(removedIndex>=0)
                inputIds.add(targetId);
        }
    }

    public boolean hasValue(int cellId) {
        return this.getCellValue(cellId) != null;
    }

    /**
     * Null means the cell holds no value. hasValue, isDefined and getCoefficientAt all depend on
     * this.
     */
    public abstract MathNode getCellValue(int cellId);

    public boolean isDefined(int cellId) {
        return hasValue(cellId);
    }

    public MathNode getCoefficientAt(int cellId) {
        return getCellValue(cellId);
    }

    public Equation getCellDesc(int id) {
        return null;
    }

    public boolean isReady() {
        return false;
    }

    protected void calculateInputs(int id, int[] inputs) {
        this.collectInputs(id, inputs, false);
    }

    // Builds the formula and input data sheets and prepends the calculations of dependent cells.
    protected void collectInputs(int id, int[] inputs, boolean allOthers) {
        ExpressionFormatter formatter = new ExpressionFormatter();

        LineList sheet = new LineList();
        sheet.setTitle(Messages.get("Wzór:"));
        ((LinkedHashMap)this.sheets.get(id)).put(SheetKind.Formula.ordinal(), sheet);
        // The formula sheet is filled with the lines already in Calculations at this point, so
        // calculations must have been started for id.
        ArrayList orig = this.getCalculations(id).getItems();
        sheet.appendItems(orig);

        // One data line per input, in input order. Points and vectors are skipped. Functions use
        // the first string array from getValueList. Other cells are listed only when they have a
        // value, formatted with their resolved tokens. Each input needs a slot.
        if(this.inputIds != null) {
            sheet = new LineList();
            sheet.setTitle(Messages.get("Dane:"));
            ((LinkedHashMap)this.sheets.get(id)).put(SheetKind.InputData.ordinal(), sheet);
            Iterator it = inputIds.iterator();
            while(it.hasNext()) {
                Integer variableId = (Integer)it.next();
                switch(getCell(variableId).getValueType()) {
                    case TwoDimensionalPoint:
                    case Vector:
                        continue;
                    case Function:
                        ArrayList values = this.getValueList(variableId);
                        sheet.addItem(new MathLine((String[])values.get(0), 0, 1, variableId));
                        continue;
                    default:
                        if (this.getCellValue(variableId) != null) {
                            sheet.addItem(new MathLine(formatter.appendValue(cellTable.getResolvedTokens(variableId),this.getCellValue(variableId)), 0, 1, variableId));
                        }
                        continue;
                }
            }

        }

        ArrayList items = this.getCalculations(id).getOrCreateItems();
        ArrayList processedIds = new ArrayList();

        // Copies the indent-0 lines of each dependent cell that is not itself an input and has
        // calculations. A heading line is then placed where the copied lines begin. Example: with
        // remap 6→4 and inputs [4,6], cell 4 is copied and cell 6 is skipped because its mapped id
        // 4 was already processed.
        for(int inputId : inputs) {
            if((!this.isRemapped(inputId) || !processedIds.contains(this.getRemap().get(inputId))) && !this.inputIds.contains(inputId) && this.getCalculations(inputId) != null) {
                ArrayList childItems = this.getCalculations(inputId).getItems();
                int prevSize = items.size();
                if(childItems != null) {
                    processedIds.add(inputId);
                    this.copyCellsFiltered(id, inputId, 0, allOthers);
                    // The heading is added only when copying actually grew the list, which is why
                    // the size is saved before copying.
                    if(items.size() > prevSize) {
                        items.add(prevSize, new MathLine(new String[0], (new TextFormatter()).format(Messages.get("Obliczamy %s"), new String[][]{this.cellTable.getTokens(inputId)})));
                    }
                }
            }
        }

    }

    /**
     * Empties outputIds and blockedIds and drops every cell's sheets. Inputs and remapping are
     * kept.
     */
    public void resetSheets() {
        this.outputIds.clear();
        if(this.sheets != null) {
            this.sheets.clear();
        }

        if(this.blockedIds != null) {
            this.blockedIds.clear();
        }

    }

    /**
     * Sends the failing id and, for each input with a value, its strings joined by "|" to
     * Crashlytics. The strings go out both as log lines and as one custom key per input id.
     */
    private void logTaskError(int cellId) {
        FirebaseCrashlytics.getInstance().log(Integer.toString(cellId));
        FirebaseCrashlytics.getInstance().setCustomKey("taskErrLogAddedVarId", Integer.toString(cellId));
        for (Integer taskErrLogVarId : (ArrayList<Integer>) inputIds) {
            MathNode cellValue = getCellValue(taskErrLogVarId);
            if (cellValue != null) {
                String taskErrLogVarValue = TextUtils.join("|",cellValue.toStrings());
                FirebaseCrashlytics.getInstance().log(String.format("taskErrLogVarId = %s", taskErrLogVarId));
                FirebaseCrashlytics.getInstance().setCustomKey(String.format("taskErrLogVarId = %s", taskErrLogVarId), taskErrLogVarValue);
            }
        }
    }


    /**
     * A null value removes the input and anything else adds it; either path may recalculate.
     */
    protected void setValue(int id, Object value) {
        if(value == null) {
            this.removeInput(id);
        } else {
            this.addInput(id);
        }
    }

    private void removeInput(int id) {
        this.inputIds.remove(Integer.valueOf(id));
        if(this.autoRecalc) {
            this.recalculate();
        }
    }

    private void addInput(int id) {
        try {
            // An id is added only once, so repeated calls just recalculate.
            if(!this.inputIds.contains(id)) {
                this.inputIds.add(id);
            }
            if(this.autoRecalc) {
                this.recalculate();
            }
        } catch (Exception e) {
            this.logTaskError(id);
            throw e;
        }
    }

    /**
     * Only target decides whether the id becomes or stops being an input; value is not used.
     */
    protected void updateValue(int id, Object target, Object value) {
        this.setValue(id, target);
    }

    /**
     * Inputs and flagged ids are never recorded. Repeated calls for the same id add it again.
     */
    protected void markOutput(int id) {
        if(!this.inputIds.contains(id)) {
            if(!isFlagged(id))
            {
                this.outputIds.add(id);
            }
        }
    }

    protected abstract void recalculate();

    protected boolean isUsable(MathNode value) {
        return value != null && !CompositeExpression.isEmptyNode(value);
    }

    /**
     * Adds one error diagnostic for each bound that is set, choosing strict or inclusive wording.
     * A bound of -Double.MAX_VALUE or Double.MAX_VALUE counts as unset. Example: low 0 with
     * strictLower and high Double.MAX_VALUE add a single "greater than 0" error.
     */
    protected void validateRange(Diagnostics errors, double low, boolean strictLower, double high, boolean strictUpper) {
        if(low > -Double.MAX_VALUE || high < Double.MAX_VALUE) {
            if(low > -Double.MAX_VALUE) {
                if(strictLower) {
                    errors.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.get("Wartość musi być większa niż %s"), new Object[]{MathUtils.format(low)})));
                } else {
                    errors.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.get("Wartość nie może być mniejsza niż %s"), new Object[]{MathUtils.format(low)})));
                }
            }

            if(high < Double.MAX_VALUE) {
                if(strictUpper) {
                    errors.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.get("Wartość musi być mniejsza niż %s"), new Object[]{MathUtils.format(high)})));
                } else {
                    errors.add(new Diagnostic(Diagnostic.Severity.Error, String.format(Messages.get("Wartość nie może być większa niż %s"), new Object[]{MathUtils.format(high)})));
                }
            }

        }
    }

    public boolean isAutoCalc() {
        return false;
    }

    public abstract Diagnostics evaluate(int cellId, MathNode value);

    public abstract String getTitle();
}
