package app.presenter;

import app.cell.TextRow;
import app.formula.ArgumentSlot;
import app.formula.CalcSheetBase;
import app.formula.PlotColor;
import calc.field.InputField;
import calc.field.RowKind;
import math.LineList;
import math.MathLine;
import text.format.BaseItemList;

import java.util.ArrayList;

/**
 * Base presentation that lists the task's line groups, each as a colored header
 * followed by one input field per line.
 *
 * @see BaseItemList
 */
public abstract class ColorPresentation extends BaseItemList {

    /**
     * List of plot colors used to visually differentiate different exercise components
     * and input fields in the presentation.
     */
    protected ArrayList colors;

    /**
     * Constructs a new color presentation with the specified task configuration.
     *
     * @param task the exercise task containing the configuration for generating
     *             the presentation items
     */
    public ColorPresentation(CalcSheetBase task) {
        super(task);
    }

    /**
     * Initializes the presentation items by creating label headers and corresponding input fields
     * based on the task configuration.
     *
     * <p>This method:
     * <ul>
     *   <li>Initializes a set of predefined colors for visual grouping</li>
     *   <li>Clears any existing items from the list</li>
     *   <li>Creates a {@link TextRow} header for each component group</li>
     *   <li>Creates one {@link InputField} for each line in each component</li>
     *   <li>Assigns colors to visually group related input fields</li>
     *   <li>Adds argument options to lines that have children</li>
     * </ul>
     *
     * </p>
     */
    @Override
    protected void initItems() {
        // The palette order decides each group's color. The first group gets Red2, the 12th group
        // wraps back to Red2.
        colors = new ArrayList();

        colors.add(PlotColor.Red2);
        colors.add(PlotColor.Blue);
        colors.add(PlotColor.Orange);
        colors.add(PlotColor.LightBlue);
        colors.add(PlotColor.LightGreen);
        colors.add(PlotColor.Violet);
        colors.add(PlotColor.Green);
        colors.add(PlotColor.Yellow);
        colors.add(PlotColor.Red);
        colors.add(PlotColor.LightGreen2);
        colors.add(PlotColor.Gray);

        // Items are rebuilt from scratch on every call.
        items.clear();

        ArrayList flaggedList = super.config.getFlaggedList();

        if (flaggedList != null) {
            int tabIndex = 0;
            for (LineList nextTopic : (ArrayList<LineList>) flaggedList) {
                TextRow row = new TextRow(nextTopic.getTitle(),
                        (PlotColor) colors.get(tabIndex));

                items.add(row);

                // The label carries over from line to line and stays null while disabled. A count
                // of 0 or more names the slot with that count, and a negative count uses the
                // line's own label.
                String label = null;
                // position restarts at 0 for each group, so field ids are unique only within a
                // group.
                int position = 0;
                for (MathLine nextLine : (ArrayList<MathLine>) nextTopic.getItems()) {

                    if (isInteractive()) {
                        label = nextLine.getCount() >= 0 ? super.config
                                .getName(nextLine.getCount())
                                : nextLine.getLabel();
                    }
                    InputField next = new InputField(
                            new String[]{Integer.toString(position)},
                            nextLine.getParts(), position, false,
                            RowKind.None, nextLine.getOrder() > 0, label);
                    // Every field in a group takes the header's color.
                    next
                            .setIndex(((PlotColor) colors.get(tabIndex))
                                    .getColor());
                    if (nextLine.getChildren().size() > 0) {
                        next.setVisible2(true);
                        // The line's own argument comes first, then its children
                        if (nextLine.getCount() >= 0) {
                            ArgumentSlot row1 = super.config.
                                    getCellTable().getSlot(nextLine.getCount());
                            next.addOption(row1.getTokens(),
                                    super.config.getName(nextLine.getCount()),
                                    row1.getTransparency().getColor());
                        }
                        if (nextLine.getChildren() != null
                                && nextLine.getChildren().size() > 0) {
                            for (Integer i : (ArrayList<Integer>) nextLine.getChildren()) {

                                final ArgumentSlot row1 = super.config.
                                        getCellTable().getSlot(i);

                                next.addOption(row1.getTokens(),
                                        super.config.getName(i),
                                        row1.getTransparency().getColor());

                            }
                        }
                    }
                    items.add(next);
                    position++;
                }
                // Colors repeat once all of them are used
                if (++tabIndex >= colors.size()) {
                    tabIndex = 0;
                }
            }
        }
    }

}
