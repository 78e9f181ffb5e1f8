/*
 * Implements Row as a minimal text-only row that stores just a text, a plot colour and a state.
 * Every other getter returns a fixed default such as null, false, zero or an empty array. Callers
 * must therefore null-check getters such as getTitle, getChildren or getStyledText.
 */
package app.cell;

import android.text.SpannableStringBuilder;

import app.formula.Answerable;
import app.formula.FontStyle;
import app.formula.PlotColor;
import app.formula.ValueType;

import java.util.List;

public class TextRow implements Row {

    private String text;
    /**
     * Defaults to Blue, so rows built with the state constructor still have a colour to report.
     */
    PlotColor color = PlotColor.Blue;
    ItemState state;

    /**
     * Keeps the given state and the default Blue colour, while the other constructor instead fixes
     * the state to Input.
     */
    public TextRow(String text, ItemState state) {
        this.text = text;
        this.state = state;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String[] getLabels() {
        // Labels and tooltips come back as empty arrays rather than null, so loops over them run
        // zero times.
        return new String[0];
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public int getLevel() {
        // Always -1 for every text row, whatever its text or state.
        return -1;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public List getChildren() {
        return null;
    }

    @Override
    public String getHint() {
        return null;
    }

    @Override
    public ValueType getAttachment() {
        return null;
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public FontStyle getDisplayMode() {
        return FontStyle.Normal;
    }

    @Override
    public String[] getTooltips() {
        return new String[0];
    }

    @Override
    public String getFooter() {
        return null;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public RowType getType() {
        // Every text row reports Header, regardless of its state or colour.
        return RowType.Header;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Integer getValue() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public SpannableStringBuilder getStyledText() {
        return null;
    }

    @Override
    public StateTransition getRange() {
        return null;
    }

    @Override
    public Answerable getMenu() {
        return null;
    }

    /**
     * Does nothing, which is consistent with isExpandable and isCollapsible both returning false.
     */
    @Override
    public void setExpanded(boolean expanded) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getColorIndex() {
        // Derived from the stored PlotColor via getColor, so rows built with the state constructor
        // report Blue's value.
        return color.getColor();
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public SpannableStringBuilder getStyledTitle() {
        return null;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public ItemState getState() {
        return state;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public SpannableStringBuilder getStyledDescription() {
        return null;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    /**
     * Takes the colour from the argument and fixes the state to Input.
     */
    public TextRow(String text, PlotColor color) {
        this.text = text;
        this.color = color;
        this.state = ItemState.Input;
    }
}
