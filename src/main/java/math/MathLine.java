/*
 * Represents one displayable line of a worked solution. The text parts, two labels, two text
 * values and the selected count live in a FormatState body, while order, indent, style, the fixed
 * flag, spacing, line type and an optional Answerable reference are fields here. Most getters and
 * setters forward to the body, so the body is the state the rest of the program reads. The
 * constructors chain down to two full forms, one wrapping a given FormatState and one building a
 * fresh body from a string array, plus a form for reference-based lines. equals decides when
 * LineList treats a new line as a repeat of the last one.
 */
package math;

import app.formula.Answerable;
import app.formula.FontStyle;
import app.formula.FormatState;

import java.io.Serializable;
import java.util.ArrayList;

public class MathLine implements Serializable {
    public int getOrder() {
        return order;
    }
    public FontStyle getStyle() {
        return style;
    }
    /**
     * Returns the body's selected-index list, the same list that setChildren writes.
     */
    public ArrayList getChildren() {
        return body.getSelectedIndices();
    }
    public int getIndent() {
        return indent;
    }
    public String[] getParts() {
        return body.getLines();
    }
    public String getAltLabel() {
        return body.rightText();
    }
    public String getLabel() {
        return body.leftText();
    }
    /**
     * The first value is the body's right box and the second value is its left box; the full
     * constructors fill them from label and altLabel respectively.
     */
    public TextValue getFirstValue() {
        return body.rightBox();
    }
    public TextValue getSecondValue() {
        return body.leftBox();
    }
    public int getCount() {
        return body.getSelected();
    }
    public boolean isFixed() {
        return fixed;
    }
    public int getSpacing() {
        return spacing;
    }
    public boolean hasRef() {
        return ref != null;
    }
    public Answerable getRef() {
        return ref;
    }
    /**
     * Indent level that LineList.insertItems compares against its limit.
     */
    private int indent = 0;
    private FontStyle style = FontStyle.Normal;
    private boolean fixed = false;
    /**
     * Written by LineList from its current depth whenever a row is added at a positive depth.
     */
    private int spacing = 0;
    private LineType lineType = LineType.Calculation;
    /**
     * Holds the parts, labels, boxes and selected count; every constructor sets it before any
     * delegating accessor can run.
     */
    private FormatState body;

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof MathLine)) return false;
        MathLine o2 = (MathLine) other;
        if ((o2.getParts() == null || o2.getParts().length == 0)
                && (getParts() == null || getParts().length == 0))
        {
            if (ref == null
                    && o2.getRef() == null
                    && getLabel() != null
                    && o2.getLabel() != null
                    && getLabel().equals(o2.getLabel()))
            {
                return true;
            }
            if (ref != null
                    && o2.getRef() != null
                    && ref == o2.getRef())
            {
                return true;
            }
        }
        else
        {
            if (o2.getParts() != null && getParts() != null
                    && !isFixed() && !o2.isFixed()
                    && o2.getParts().length == getParts().length)
            {
                boolean anyDiff = false;
                // The loop stops at the first differing pair, so the result is true only when
                // every trimmed pair matched.
                for (int i = 0; i < o2.getParts().length && !anyDiff; i++)
                {
                    anyDiff = !o2.getParts()[i].trim().equals(
                            getParts()[i].trim());
                }
                return !anyDiff;
            }
        }
        return false;
    }
    public MathLine(FormatState format)
    {
        this(format, 0);
    }
    /**
     * Used when the line type is chosen explicitly; count -1 leaves the body's existing selection
     * alone.
     */
    public MathLine(FormatState format, LineType lineType)
    {
        this(format, 0, 0, FontStyle.Normal, -1, null, null, false, lineType);
    }
    public MathLine(FormatState format, int order)
    {
        this(format, order,0);
    }
    public MathLine(FormatState format, int order, int indent)
    {
        this(format, order, indent, FontStyle.Normal);
    }
    public MathLine(FormatState format, int order, int indent, FontStyle style)
    {
        this(format, order, indent, style, -1);
    }
    public MathLine(FormatState format, String label)
    {
        this(format, 0, label);
    }
    public MathLine(FormatState format, TextValue rightValue)
    {
        this(format, 0, 0, FontStyle.Normal, -1, rightValue, null, false);
    }
    public MathLine(FormatState format, int order, String label)
    {
        this(format, order, 0, FontStyle.Normal, -1, label);
    }
    public MathLine(FormatState format, String altLabel, boolean fixed)
    {
        this(format, 0, 0, FontStyle.Normal, -1, altLabel!= null
                ?new TextValue(altLabel) : null, null, fixed);
    }
    public MathLine(FormatState format, int order, int indent, FontStyle style, int count)
    {
        this(format, order, indent, style, count, null);
    }
    public MathLine(FormatState format, int order, int indent, FontStyle style, int count
            ,String altLabel)
    {
        this(format, order, indent, style, count, altLabel, null);
    }
    public MathLine(FormatState format, int order, int indent, FontStyle style, int count
            ,String altLabel, String label)
    {
        this(format,order, indent, style, count, altLabel!= null
                ?new TextValue(altLabel) : null, label!= null
                ? new TextValue(label): null, false);
    }
    /**
     * Derives the line type from style: NormalBold gives Result, and any other style gives
     * Calculation.
     */
    public MathLine(FormatState format, int order, int indent, FontStyle style
            ,int count, TextValue altLabel, TextValue label, boolean fixed)
    {
        this(format, order, indent, style, count, altLabel, label, fixed
                , style == FontStyle.NormalBold ? LineType.Result : LineType.Calculation);
    }
    public MathLine(FormatState format, int order, int indent, FontStyle style
            ,int count, TextValue altLabel, TextValue label, boolean fixed
            , LineType lineType)
    {
        // The given FormatState is kept by reference, so later changes to it show in this line.
        body = format;
        // A negative count, which the shorter constructors pass, keeps the selection already in
        // the body.
        if (count >= 0)
            format.setSelected(count);
        this.order = order;
        this.indent = indent;
        this.style = style;
        this.fixed = fixed;
        this.lineType = lineType;
        // altLabel goes into the left box and label into the right box.
        setSecondValue(altLabel);
        setFirstValue(label);
    }
    private Answerable ref;
    private int order;

    public MathLine(String[] parts) {
        this(parts, 0);
    }
    public MathLine(String[] parts, int order) {
        this(parts, order,0);
    }
    public MathLine(String[] parts, int order, int indent) {
        this(parts, order, indent, FontStyle.Normal);
    }
    public MathLine(String[] parts, int order, int indent, FontStyle style) {
        this(parts, order, indent, style, -1);
    }
    public MathLine(String[] parts, String label) {
        this(parts, 0, 0, FontStyle.Normal, -1, label);
    }
    public MathLine(String[] parts, TextValue rightValue) {
        this(parts, 0, 0, FontStyle.Normal, -1, rightValue, null, false);
    }
    public MathLine(String[] parts, String altLabel, boolean fixed) {
        this(parts, 0, 0, FontStyle.Normal, -1, altLabel!= null
                ?new TextValue(altLabel) : null, null, fixed);
    }
    public MathLine(String[] parts, String altLabel, boolean fixed, LineType lineType) {
        this(parts, 0, 0, FontStyle.Normal, -1, altLabel!= null
                        ?new TextValue(altLabel) : null,
                        null, fixed, lineType);
    }
    public MathLine(String[] parts, LineType lineType) {
        this(parts, 0, 0, FontStyle.Normal, -1, null, null, false, lineType);
    }
    public MathLine(String[] parts, int order, int indent, int count) {
        this(parts, order, indent, FontStyle.Normal, count);
    }
    public MathLine(String[] parts, int order, int indent, FontStyle style, int count) {
        this(parts, order, indent, style, count, null);
    }
    public MathLine(String[] parts, int order, int indent, FontStyle style, int count
            ,String altLabel) {
        this(parts, order, indent, style, count, altLabel, null);
    }
    public MathLine(String[] parts, int order, int indent, FontStyle style, int count
            ,String altLabel, String label) {
        this(parts, order, indent, style, count, altLabel!= null
                ?new TextValue(altLabel) : null, label!= null
                ? new TextValue(label): null, false);
    }
    public MathLine(String[] parts, int order, int indent, FontStyle style
            ,int count, TextValue altLabel, TextValue label, boolean fixed) {
        this(parts, order, indent, style, count, altLabel, label, fixed
                , style == FontStyle.NormalBold ? LineType.Result : LineType.Calculation);
    }
    public MathLine(String[] parts, int order, int indent, FontStyle style
            ,int count, TextValue altLabel, TextValue label, boolean fixed
            , LineType lineType) {
        // Builds a fresh body, so unlike the FormatState form the count is always written,
        // including -1.
        body = new FormatState();
        setParts(parts);
        body.setSelected(count);
        this.order = order;
        this.indent = indent;
        this.style = style;
        this.lineType = lineType;
        setSecondValue(altLabel);
        setFirstValue(label);
        this.fixed = fixed;
    }
    /**
     * Builds a reference-based line with an empty parts array, so equals compares it by reference
     * identity or by label. Order, indent and style keep their field defaults, and the line type
     * stays Calculation.
     */
    public MathLine( Answerable ref, String altLabel, String label)
    {
        this.ref = ref;
        body = new FormatState();
        setParts(new String[]{});
        setAltLabel(altLabel);
        setLabel(label);
    }
    public  MathLine( Answerable ref)
    {
        this(ref, null, null);
    }
    public void setLineType(LineType lineType) {
        this.lineType = lineType;
    }
    public void setAltLabel( String altLabel)
    {
        body.setLeftText(altLabel);
    }
    public void setLabel( String label)
    {
        body.setRightText(label);
    }
    public void setFirstValue( TextValue value)
    {
        body.setRightBox(value);
    }
    public void setSecondValue( TextValue value)
    {
        body.setLeftBox(value);
    }
    public void setSpacing( int value)
    {
        spacing = value;
    }
    public void setFixed( boolean value)
    {
        fixed = value;
    }
    public void setCount( int value)
    {
        body.setSelected(value);
    }
    public void setParts( String[]  value)
    {
        body.setLines(value);
    }
    public void setOrder( int value)
    {
        order = value;
    }
    public void setStyle( FontStyle value)
    {
        style = value;
    }
    public  void setChildren (ArrayList children)
    {
        body.setSelectedIndices(children);
    }
    // The index of the slot that the line computes, as the sheets call it.
    public int getTargetIndex()
    {
        return getCount();
    }
    /**
     * value is unboxed, so it must not be null.
     */
    public void setTargetIndex( Integer value)
    {
        setCount(value);
    }
}
