/*
 * Declares the read-only view of a list row: its text and styled variants, labels and tooltips,
 * tree data such as level, children and expansion, flags for editing, deleting, moving, dragging
 * and locking, and its state, type and colour index. setExpanded is the only setter declared here,
 * and EditableRow adds the others.
 */
package app.cell;

import android.text.SpannableStringBuilder;

import app.formula.Answerable;
import app.formula.FontStyle;
import app.formula.ValueType;

import java.util.List;

public interface Row {
    boolean isVisible();
    String[] getLabels();

    boolean isCollapsible();

    int getLevel();

    String getSubtitle();

    List getChildren();

    String getHint();

    ValueType getAttachment();

    boolean isHighlighted();

    boolean isLocked();

    FontStyle getDisplayMode();

    String[] getTooltips();

    String getFooter();

    int getIndex();

    RowType getType();

    String getText();

    Integer getValue();

    String getDescription();

    String getTitle();

    boolean isExpandable();

    SpannableStringBuilder getStyledText();

    /**
     * getRange returns a StateTransition, which pairs a from state with a to state.
     */
    StateTransition getRange();

    Answerable getMenu();

    void setExpanded(boolean expanded);

    boolean isEnabled();

    int getColorIndex();

    Object getTag();

    SpannableStringBuilder getStyledTitle();

    boolean isChecked();

    ItemState getState();

    String getName();

    SpannableStringBuilder getStyledDescription();

    boolean isReadOnly();

    boolean isDeletable();

    boolean isMovable();

    boolean isDraggable();

    boolean isSpecial();
}
