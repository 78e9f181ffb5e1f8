/*
 * Maps integer slot numbers to ArgumentSlot objects in a LinkedHashMap, so iteration follows
 * insertion order. The many put variants each fill in defaults and funnel into setSlot, which
 * creates the slot on first use and otherwise updates it in place. Slots can also be copied in by
 * cloning, or have their tokens and indices replaced. The lookup methods expect the slot to exist
 * and fail on an absent key.
 */
package app.formula;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

public class ArgumentTable {
    /**
     * Keys are autoboxed Integer slot numbers; values are ArgumentSlot.
     */
    private LinkedHashMap slots = new LinkedHashMap();

    public boolean hasSlot(int i) {
        return slots.containsKey(i);
    }

    public ArgumentSlot getSlot(int i) {
        return (ArgumentSlot) slots.get(i);
    }

    /**
     * Follows only one parent link: a slot whose parent has its own parent still yields that
     * middle parent.
     */
    public ArgumentSlot getRootSlot(int i) {
        ArgumentSlot slot = (ArgumentSlot) slots.get(i);
        return slot.getParent() != null ? slot.getParent() : slot;
    }

    public String[] getResolvedTokens(int i) {
        return ((ArgumentSlot) slots.get(i)).getResolvedTokens();
    }

    public String[] getTokens(int i) {
        return ((ArgumentSlot) slots.get(i)).getTokens();
    }

    /**
     * Scans in iteration order and returns the resolved tokens of the first slot whose first raw
     * token equals str, or null. Each slot must have at least one token.
     */
    public String[] findTokensByFirst(String str) {
        for (ArgumentSlot slot : (Collection<ArgumentSlot>) slots.values()) {
            if (slot.getTokens()[0].equals(str)) {
                return slot.getResolvedTokens();
            }
        }
        return null;
    }

    public MeasureKind getDefaultValue(int i) {
        return ((ArgumentSlot) slots.get(i)).getDefaultValue();
    }

    public String getPrimaryName(int i) {
        return ((ArgumentSlot) slots.get(i)).getPrimaryName();
    }

    public Set keys() {
        return slots.keySet();
    }

    /**
     * Removing and re-inserting moves slot i to the end of iteration order; touching an absent key
     * would store a null value.
     */
    public void touch(int i) {
        ArgumentSlot slot = (ArgumentSlot) slots.get(i);
        slots.remove(i);
        slots.put(i, slot);
    }

    /**
     * Stores a clone, so later edits to the caller's slot do not reach the table.
     */
    public void putCopy(int i, ArgumentSlot slot) {
        ArgumentSlot newSlot = slot.clone();
        slots.put(i, newSlot);
    }

    public void putTokens(int i, String[] tokens) {
        putTokensWithTransparency(i, tokens, null);
    }

    public void putTokensWithTransparency(int i, String[] tokens, PlotColor transp) {
        putTokensWithDefault(i, tokens, transp, MeasureKind.Undefined);
    }

    public void putTokensWithDefault(int i, String[] tokens, PlotColor transp, MeasureKind defaultValue) {
        putOptionalTokens(i, tokens, transp, defaultValue, false);
    }

    public void putTokensWithLabel(int i, String[] tokens, PlotColor transp, MeasureKind defaultValue, String label) {
        setSlot(i, tokens, transp, defaultValue, false, label);
    }

    public void putOptionalTokens(int i, String[] tokens, PlotColor transp, MeasureKind defaultValue, boolean b) {
        setSlot(i, tokens, transp, defaultValue, b, null);
    }

    /**
     * Reuses an existing slot but resets its default, optional flag and label on every call. A
     * null transp keeps the slot's current color, and setTransparency runs after setTokens so the
     * cached tokens match the new ones.
     */
    public void setSlot(int i, String[] tokens, PlotColor transp, MeasureKind defaultValue, boolean b, String str) {
        ArgumentSlot slot = (ArgumentSlot) slots.get(i);
        if (slot == null) {
            slot = new ArgumentSlot(i);
            slots.put(i, slot);
        }
        slot.setTokens(tokens);
        slot.setTransparency(transp == null ? slot.getTransparency() : transp);
        slot.setDefaultValue(defaultValue);
        slot.setOptional(b);
        slot.setLabel(str);
    }

    public void putLabeledTokens(int i, String[] tokens, PlotColor transp, String label) {
        putTokensWithLabel(i, tokens, transp, MeasureKind.Undefined, label);
    }

    /**
     * The slot is cloned twice: here, and again in putCopy. setIndex also records the clone's old
     * index in its index list before setting i.
     */
    public void copyToIndex(int i, ArgumentSlot slot) {
        ArgumentSlot newSlot = slot.clone();
        newSlot.setIndex(i);
        putCopy(i, newSlot);
    }

    /**
     * When b is true, the slot's current color is reapplied so its cached tokens follow the new
     * tokens. When b is false, the color is forced to Tranparent, so the resolved tokens are the
     * raw tokens.
     */
    public void updateTokensAndIndices(int i, String[] tokens, boolean b, int... array) {
        ArgumentSlot slot = (ArgumentSlot) slots.get(i);
        if (slot == null) {
            slot = new ArgumentSlot(i);
            slots.put(i, slot);
        }
        slot.setTokens(tokens);
        slot.setIndices(array);
        if (b) {
            slot.setTransparency(slot.getTransparency());
        } else {
            slot.setTransparency(PlotColor.Tranparent);
        }
    }

    public void putIndexed(int i, String[] tokens, int... array) {
        updateTokensAndIndices(i, tokens, false, array);
    }
    /**
     * Does nothing when slot i is absent; otherwise refreshes the cached tokens using the existing
     * color.
     */
    public void updateTokens(int i, String[] tokens) {
        ArgumentSlot slot = (ArgumentSlot) slots.get(i);
        if (slot != null) {
            slot.setTokens(tokens);
            slot.setTransparency(slot.getTransparency());
        }
    }

    // The same operations under the names that the formula classes call.
    public void addArgument(int i, String[] tokens, PlotColor transp, MeasureKind defaultValue) {
        putTokensWithDefault(i, tokens, transp, defaultValue);
    }

    public void addExtraArgument(int i, String[] tokens, PlotColor transp, MeasureKind defaultValue, boolean b) {
        putOptionalTokens(i, tokens, transp, defaultValue, b);
    }

    public void putTokens(int i, String[] tokens, PlotColor transp) {
        putTokensWithTransparency(i, tokens, transp);
    }

    public void setArgumentSymbols(int i, String[] tokens) {
        putTokens(i, tokens);
    }

    public void setArgument(int i, ArgumentSlot slot) {
        copyToIndex(i, slot);
    }

    public boolean hasArgument(int i) {
        return hasSlot(i);
    }

    public ArgumentSlot getArgument(int i) {
        return getSlot(i);
    }

    public ArgumentSlot getEntry(int i) {
        return getSlot(i);
    }

    public ArgumentSlot getSymbol(int i) {
        return getSlot(i);
    }

    public ArgumentSlot toNode(int i) {
        return getSlot(i);
    }

    public ArgumentSlot toSlot(int i) {
        return getSlot(i);
    }

    /**
     * The label, name, cell, describe and term-label getters below all return the raw tokens, not
     * the label string.
     */
    public String[] getLabel(int i) {
        return getTokens(i);
    }

    public String[] getName(int i) {
        return getTokens(i);
    }

    public String[] getCell(int i) {
        return getTokens(i);
    }

    public String[] describe(int i) {
        return getTokens(i);
    }

    public String[] getTermLabels(int i) {
        return getTokens(i);
    }
}
