/*
 * Holds an ordered list of MathLine rows together with a current depth and a title. Rows added
 * through addItem, append or insertItem first pass through normalize and applyDepth, which stamps
 * the current depth on the row as spacing. With collapseRepeats on, a row equal to the last one is
 * dropped and the last row's label is cleared instead. The bulk methods appendAllFrom and
 * addAllRaw copy rows in without any of this, while insertItems only applies depth. The item list
 * stays null until the first add or getOrCreateItems, so callers of getItems must allow for null.
 */
package math;

import java.io.Serializable;
import java.util.ArrayList;

public class LineList implements Serializable
{
    /**
     * Created on demand by each adding method and null until then; size treats null as zero rows.
     */
    private ArrayList items;
    /**
     * Current nesting level, raised by incrementDepth and floored at zero by decrementDepth; when
     * positive it is copied to each added row as spacing.
     */
    private int depth;
    private String title;
    private  boolean autoFill;
    private boolean collapseRepeats;

    public LineList()
    {
        this(false);
    }

    /**
     * Acts only when autoFill is on, and only for a row whose label is non-empty and whose alt
     * label is null or empty; it writes the label back through setLabel and then clears the alt
     * label.
     */
    private void normalize( MathLine item)
    {
        if (autoFill)
        {
            if (item != null && item.getLabel() != null && !item.getLabel().isEmpty())
            {
                if (item.getAltLabel() == null || item.getAltLabel().isEmpty())
                {
                    item.setLabel(item.getLabel());
                    item.setAltLabel(null);
                }
            }
        }
    }

    /**
     * A depth of zero leaves the row's spacing untouched, so rows added at top level keep whatever
     * spacing they were built with.
     */
    private void applyDepth( MathLine item)
    {
        if (depth > 0)
        {
            item.setSpacing(depth);
        }
    }

    public void addItem( MathLine item)
    {
        normalize(item);
        applyDepth(item);
        append(item);
    }

    /**
     * Copies another list's rows into this one by reference, with no normalizing, depth or repeat
     * collapsing; a null list, or one whose item list is still null, adds nothing.
     */
    public void appendAllFrom( LineList list)
    {
        if (items == null)
            items = new ArrayList();
        if (list != null && list.getItems() != null)
            items.addAll(list.getItems());
    }

    public void addAllRaw( ArrayList target)
    {
        if (items == null)
            items = new ArrayList();
        if (target != null)
            items.addAll(target);
    }

    /**
     * The repeat check compares against the last row of the list, not the row at index, so a
     * duplicate is dropped only when it matches the tail. index follows ArrayList.add and must lie
     * between 0 and size.
     */
    public void insertItem( int index,  MathLine item)
    {
        if (items == null)
            items = new ArrayList();
        if (item != null)
        {
            normalize(item);
            applyDepth(item);
            // With collapseRepeats on, an equal row is not added and the existing last row loses
            // its label instead; equality is MathLine.equals, so rows with parts {"x = 2"} and {"x
            // = 2 "} count as equal after trimming.
            if (collapseRepeats && items.size() > 0)
            {
                MathLine last = (MathLine)items.get(items.size() - 1);
                if (item.equals(last))
                {
                    last.setLabel(null);
                    return;
                }
            }
            items.add(index, item);
        }
    }

    public void appendList( LineList source)
    {
        insertList(source, -1);
    }

    /**
     * A limit of -1 takes every row, and any other value filters the rows by indent.
     */
    public void insertList( LineList source,  int limit)
    {
        if (source != null)
            insertItems(source.getItems(), limit);
    }

    public void append( MathLine item)
    {
        if (items == null)
            items = new ArrayList();
        if (item != null)
        {
            normalize(item);
            applyDepth(item);
            if (collapseRepeats && items.size() > 0)
            {
                MathLine last = (MathLine)items.get(items.size() - 1);
                if (item.equals(last))
                {
                    last.setLabel(null);
                    return;
                }
            }
            items.add(item);
        }
    }

    public void appendItems( ArrayList targetItems)
    {
        insertItems(targetItems, -1);
    }

    public void insertItems( ArrayList toInsert,  int limit)
    {
        if (items == null)
            items = new ArrayList();
        if (toInsert != null)
        {
            // With limit -1 the rows are appended as one block with no duplicate check, and only
            // then given the current depth.
            if (limit == -1)
            {
                items.addAll(toInsert);
                if (depth > 0)
                {
                    for (MathLine item : (ArrayList<MathLine>)toInsert)
                        applyDepth(item);
                }
            }
            else
            {
                // Each row is taken only if its indent is at most limit and no equal row is
                // already present; for example, limit 1 keeps rows of indent 0 and 1 and skips a
                // row of indent 2.
                for ( MathLine item : (ArrayList<MathLine>)toInsert)
                {
                    if (item.getIndent() <= limit && !items.contains(item))
                    {
                        items.add(item);
                        applyDepth(item);
                    }
                }
            }
        }
    }

    /**
     * Never goes below zero, so an extra endSection or unindent has no effect.
     */
    public void decrementDepth()
    {
        if (depth > 0)
            depth--;
    }

    /**
     * Does nothing before the item list exists.
     */
    public void reserve( int size)
    {
        if (items != null)
            items.ensureCapacity(size);
    }

    /**
     * Returns null when nothing has been added yet; otherwise an out-of-range index throws, as
     * ArrayList.get does.
     */
    public MathLine getItem( int index)
    {
        if (items != null)
            return (MathLine)items.get(index);
        else
            return null;
    }

    public int getDepth()
    {
        return depth;
    }

    public String getTitle()
    {
        return title;
    }

    public MathLine peekLast()
    {
        if (items != null && size() > 0)
            return (MathLine)items.get(size() - 1);
        else
            return null;
    }

    /**
     * Returns the live list, not a copy, and null before the first add; changing it changes this
     * LineList.
     */
    public ArrayList getItems()
    {
        return items;
    }

    public ArrayList getOrCreateItems()
    {
        if (items == null)
            items = new ArrayList();
        return items;
    }

    public void incrementDepth()
    {
        depth++;
    }

    public void removeAt( int index)
    {
        if (items != null)
            items.remove(index);
    }

    public void setTitle( String value)
    {
        title = value;
    }

    public void setAutoFill( boolean value)
    {
        autoFill = value;
    }

    public void setCollapseRepeats( boolean value)
    {
        collapseRepeats = value;
    }

    /**
     * After this call both LineLists share one ArrayList object, so later adds to either show in
     * both; a null source leaves the list unchanged.
     */
    public void setItemsFrom( LineList source)
    {
        if (source != null)
            items = source.getItems();
    }

    public int size()
    {
        return items != null ? items.size() : 0;
    }

    /**
     * Starts at depth zero with collapseRepeats off and no item list.
     */
    public LineList(boolean autoFill)
    {
        depth = 0;
        this.autoFill = false;
        setAutoFill(autoFill);
    }


    // The solvers add lines under these names.
    public void addLine( MathLine item)
    {
        addItem(item);
    }

    public void addEntry( MathLine item)
    {
        addItem(item);
    }

    public void appendItem( MathLine item)
    {
        addItem(item);
    }

    public void appendAll( LineList source)
    {
        appendList(source);
    }

    public int getItemCount()
    {
        return size();
    }

    public MathLine getLine( int index)
    {
        return getItem(index);
    }

    public void addSubList( LineList source)
    {
        appendList(source);
    }

    // A section or an indent is one depth level deeper.
    public void indent()
    {
        incrementDepth();
    }

    public void unindent()
    {
        decrementDepth();
    }

    public void beginSection()
    {
        incrementDepth();
    }

    public void endSection()
    {
        decrementDepth();
    }

    public void add( MathLine item)
    {
        addItem(item);
    }

    public void insert( int index,  MathLine item)
    {
        insertItem(index, item);
    }
}
