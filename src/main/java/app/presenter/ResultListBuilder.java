/*
 * Builds the display rows for one data set of a sheet: section headings, step lists and
 * input-field rows. When the sheet has no prepared sheets, it shows one heading plus either a
 * placeholder row or the steps that StepFactory builds from the sheet's expression. Otherwise it
 * reads up to three line lists (formulas, input data, calculations), keyed by SheetKind ordinal.
 * Calculations bring a result heading with steps and then the solution rows. Input rows appear
 * only without calculations, and formula rows only when both of the others are absent. In every
 * section, a line equal to the one just added is skipped.
 */
package app.presenter;

import android.content.Context;

import app.cell.ItemState;
import app.cell.RowType;
import app.cell.TextRow;
import app.expr.Presentation;
import app.formula.ArgumentSlot;
import app.formula.CalcSheetBase;
import app.formula.FontStyle;
import app.settings.AppSettings;

import calc.field.InputField;

import math.LineList;
import math.MathLine;

import sum.ExerciseSettings;

import provider.BaseListProvider;

import steps.StepFactory;
import steps.StepProvider;

import i18n.Messages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class ResultListBuilder extends BaseListProvider {

    public ResultListBuilder(app.formula.CalcSheetBase sheet, ExerciseSettings exerciseSettings, int sourceDataIndex, List substituteValues, Context context) {
        super(sheet, exerciseSettings, sourceDataIndex, substituteValues, context);
    }

    /**
     * Always builds a fresh list from the sheet returned by getSheet(); nothing is cached between
     * calls.
     */
    @Override
    public List getItems(int dataNo) { return buildItems(getSheet(), dataNo); }

    @Override
    protected List buildItems(app.formula.CalcSheetBase sheet, int dataNo) {
        // The map is keyed by SheetKind ordinals; a null map means nothing was prepared for this
        // data index.
        LinkedHashMap sheets = sheet.getSheets(dataNo);

        // no prepared sheets: show only the given data
        if (sheets == null) {
            // Read from preferences on every call, so a changed setting affects the next build.
            boolean showDecimal = AppSettings.isResultsInDecimal(context);
            app.expr.Presentation presentation = sheet.buildExpression(dataNo, showDecimal);
            ArrayList lst = new ArrayList();
            // The heading text depends on whether an expression could be built; the rows added
            // below follow the same test.
            lst.add(new TextRow(Messages.translate(presentation != null ? "Dana" : "Brak danych"), ItemState.Input));

            if (presentation == null) {
                // Placeholder row: a single "-" entry whose part is the translated message about
                // missing data.
                lst.add(
                    new InputField(
                        new String[] { "-" },
                        new String[] { Messages.translate("Parametr nie posiada danych") },
                        1, false, null, false, null,
                        FontStyle.Normal,
                        null,
                        null
                    )
                );
            }
            else {
                lst.addAll(StepFactory.create(presentation, sheet, dataNo, showDecimal).buildSteps());
            }

            return lst;
        }

        ArrayList<Object> items = new ArrayList<>();
        // get takes the ordinal as a boxed Integer; any of the three lists may be absent, so each
        // section tests for null.
        LineList formulaSheet = (LineList) sheets.get(CalcSheetBase.SheetKind.Formula.ordinal());
        LineList inputSheet = (LineList) sheets.get(CalcSheetBase.SheetKind.InputData.ordinal());
        LineList calcSheet = (LineList) sheets.get(CalcSheetBase.SheetKind.Calculations.ordinal());

        // With calculations, the result heading and its steps come first, ahead of the solution
        // rows added further down.
        if (calcSheet != null) {
            items.add(new TextRow(Messages.translate("Wynik"), ItemState.Input));
            boolean showDecimal = AppSettings.isResultsInDecimal(context);
            Presentation presentation = sheet.buildExpression(dataNo, showDecimal);
            StepProvider table = StepFactory.create(presentation, sheet, dataNo, showDecimal);
            ArrayList lst = table.buildSteps();

            // buildSteps may return null; the result heading is kept even then.
            if (lst != null)
                items.addAll(lst);
        }

        // These locals are shared by the sections below; last tracks the line most recently turned
        // into a row.
        int lastIndex;
        int rowIndex;
        int figureIndex;
        ArgumentSlot argumentSlot;
        MathLine last = null;

        // formulas are listed only when there are neither data nor calculations
        if (formulaSheet != null && calcSheet == null && inputSheet == null) {
            ArrayList all = formulaSheet.getItems();

            if (all != null && !all.isEmpty()) {
                items.add(new TextRow(Messages.translate("Wzory"), ItemState.None));

                for (Object o : all) {
                    MathLine line = (MathLine)o;

                    // Only adjacent duplicates collapse: lines A, A, B, A give rows A, B, A.
                    if (!line.equals(last)) {
                        // A non-negative count names a sheet entry, whose name is used; a negative
                        // count falls back to the line's own label.
                        String label = line.getCount() >= 0 ? sheet.getName(line.getCount()) : line.getLabel();
                        InputField row = new InputField(
                                new String[]{"-"},
                                line.getParts(), 1, false,
                                null,
                                line.getOrder() > 0,
                                label,
                                line.getStyle(),
                                null,
                                null
                        );

                        // Lines with children get a list of options: first the slot for the line's
                        // own count, then one per child index, each with its name and colour;
                        // indexes without a slot in the cell table are skipped.
                        if (line.getChildren().size() > 0) {
                            row.setVisible2(true);
                            argumentSlot = sheet.getCellTable().getSlot(line.getCount());

                            if (argumentSlot != null)
                                row.addOption(argumentSlot.getTokens(), sheet.getName(line.getCount()), argumentSlot.getTransparency().getColor());

                            if (line.getChildren() != null && line.getChildren().size() > 0) {
                                for (int variantIndex : (ArrayList<Integer>) line.getChildren()) {
                                    argumentSlot = sheet.getCellTable().getSlot(variantIndex);

                                    if (argumentSlot != null)
                                        row.addOption(argumentSlot.getTokens(), sheet.getName(variantIndex), argumentSlot.getTransparency().getColor());
                                }
                            }
                        }

                        row.setState(ItemState.None);
                        items.add(row);

                        last = line;
                    }
                }
            }
        }

        // Input rows are suppressed whenever calculations exist; their label is null for lines
        // with a negative count.
        if (inputSheet != null && calcSheet == null) {
            ArrayList all = inputSheet.getItems();

            if (all != null && !all.isEmpty()) {
                items.add(new TextRow(Messages.translate("Dane"), ItemState.Input));
                // Reset so that the duplicate check compares only within this section.
                last = null;

                for (Object o : all) {
                    MathLine line = (MathLine) o;

                    if (!line.equals(last)) {
                        String label = line.getCount() >= 0 ? sheet.getName(line.getCount()) : null;
                        InputField row = new InputField(
                                new String[]{"-"},
                                line.getParts(), 1, false,
                                null,
                                line.getOrder() > 0,
                                label,
                                line.getStyle(),
                                null,
                                null
                        );
                        row.setState(ItemState.Input);
                        items.add(row);

                        last = line;
                    }
                }
            }
        }

        if (calcSheet != null) {
            ArrayList all = calcSheet.getItems();

            if (all != null && !all.isEmpty()) {
                items.add(new TextRow(Messages.translate("Rozwiązanie"), ItemState.Calculated));
                // lastIndex comes from calcSheet.size(), while rowIndex counts every item, skipped
                // duplicates included. With four lines the fourth gets NormalBold, but if it
                // equals the third it is skipped and no row is bold.
                lastIndex = calcSheet.size() - 1;
                rowIndex = 0;
                // Figures are numbered from 1 in order of appearance; only lines with a ref
                // advance the counter.
                figureIndex = 1;
                last = null;

                for (Object o : all) {
                    MathLine line = (MathLine) o;

                    if (!line.equals(last)) {
                        // the final row of the solution is shown in bold
                        boolean isLast = rowIndex == lastIndex;
                        InputField row = new InputField(
                            new String[]{"-"},
                            line.getParts(), 1, false,
                            null,
                            line.getOrder() > 0,
                            line.getLabel(),
                            isLast ? FontStyle.NormalBold : line.getStyle(),
                            null,
                            null
                        );

                        // These setters run after construction; setLabel is given getAltLabel()
                        // even though getLabel() went to the constructor.
                        row.setPrecision(line.getSpacing());
                        row.setFormatEnabled(line.getSecondValue().isEnabled());
                        row.setLabel(line.getAltLabel());
                        row.setLabelEnabled(line.getFirstValue().isEnabled());

                        // Rows with a ref become figure rows; the format must be set before
                        // addFigureLabel reads the ref's pattern from the line.
                        if (line.hasRef()) {
                            row.setLayout(RowType.Figure);
                            row.setFormat(line.getRef());
                            addFigureLabel(line, row, figureIndex);
                            figureIndex++;
                        }

                        if (line.getChildren().size() > 0) {
                            row.setVisible2(true);
                            argumentSlot = sheet.getCellTable().getSlot(line.getCount());

                            if (argumentSlot != null)
                                row.addOption(argumentSlot.getTokens(), sheet.getName(line.getCount()), argumentSlot.getTransparency().getColor());

                            if (line.getChildren() != null && line.getChildren().size() > 0) {
                                for (int variantIndex : (ArrayList<Integer>) line.getChildren()) {
                                    argumentSlot = sheet.getCellTable().getSlot(variantIndex);

                                    if (argumentSlot != null)
                                        row.addOption(argumentSlot.getTokens(), sheet.getName(variantIndex), argumentSlot.getTransparency().getColor());
                                }
                            }
                        }

                        row.setState(ItemState.Calculated);
                        items.add(row);

                        last = line;
                    }

                    rowIndex++;
                }
            }
        }

        return items;
    }

    /**
     * Only fills in a caption when the row has no text yet, so existing text is kept. For index 2
     * the text is the translated prefix followed by "2"; the label is the ref's pattern formatted
     * with that text.
     */
    protected void addFigureLabel(MathLine line, InputField row, int index) {
        String txt = row.getText();

        if (line != null && (txt == null || txt.isEmpty())) {
            txt = Messages.translate("Rysunek ") + index;

            row.setFormula(txt);
            row.setLabel(String.format(line.getRef().getPattern(), txt));
        }
    }
}
