/*
 * Holds one argument of a formula: its raw tokens, a color-tagged copy of those tokens, its slot
 * index, and settings such as default value, label, aliases, flags and value type. The
 * color-tagged copy is kept in resolvedTokens. setTransparency rebuilds it, and getResolvedTokens
 * fills it lazily. setTokens does not touch that cache, so callers that change tokens call
 * setTransparency afterwards, as ArgumentTable does. clone gives each copy its own index list and
 * token array.
 */
package app.formula;

import java.util.ArrayList;

import math.ExprTags;

public class ArgumentSlot implements Cloneable {
    String[] tokens;
    String[] resolvedTokens;
    private int index;
    private PlotColor transparency;
    ArgumentSlot parent;
    /**
     * Starts as Undefined until a table or caller supplies a real default.
     */
    private MeasureKind defaultValue = MeasureKind.Undefined;
    private ArrayList indexList;
    private String label;
    private String[] aliases;
    private boolean optional;
    private boolean fixed;
    private boolean visible;
    /**
     * Defaults to Number, so isExpression is false until setValueType(Expression) is called.
     */
    private ValueType valueType = ValueType.Number;

    public boolean isExpression() {
        return valueType == ValueType.Expression;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isOptional() {
        return optional;
    }

    public ArgumentSlot() {
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setIndex(int index) {
        // Before the new index is stored, the current index is written into indexList as its only
        // entry, replacing whatever the list held.
        setIndices(getIndex());
        this.index = index;
    }

    public void setParent(ArgumentSlot parent) {
        this.parent = parent;
    }

    public void setDefaultValue(MeasureKind defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setTransparency(PlotColor transparency) {
        // The cached tokens are rebuilt here because they depend on both tokens and transparency;
        // setTokens alone leaves a stale cache.
        this.transparency = transparency;
        // With no tokens or no color, the cache is cleared and getResolvedTokens falls back to the
        // raw tokens.
        if (tokens == null || transparency == null) {
            resolvedTokens = null;
        } else if (transparency == PlotColor.Tranparent) {
            resolvedTokens = tokens;
        } else {
            resolvedTokens = ExprTags.wrapColor(transparency, tokens);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAliases(String[] aliases) {
        this.aliases = aliases;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setIndexList(ArrayList indexList) {
        this.indexList = indexList;
    }

    /**
     * Reuses the existing list if there is one, so a list handed in through setIndexList is
     * cleared and refilled rather than replaced; indices are boxed as Integer.
     */
    public void setIndices(int... indices) {
        if (indexList == null) {
            indexList = new ArrayList();
        } else {
            indexList.clear();
        }
        for (int idx : indices) {
            indexList.add(idx);
        }
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setTokens(String[] tokens) {
        this.tokens = tokens;
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    /**
     * Starts true and is changed only by setMarked; hasIndex reports it.
     */
    private boolean enabled = true;

    public void setMarked(boolean b) {
        enabled = b;
    }

    public boolean hasIndex() {
        return enabled;
    }

    /**
     * Insertion-ordered list, so setFlag can add the same flag twice; hasFlag only asks whether it
     * is present.
     */
    private final ArrayList flags = new ArrayList();

    public void setFlag(PropertyFlag flag) {
        flags.add(flag);
    }

    @Override
    public ArgumentSlot clone() {
        try {
            ArgumentSlot i = (ArgumentSlot) super.clone();
            // The index list is copied element by element so that editing the clone's indices
            // leaves this slot's list unchanged.
            if (indexList != null) {
                ArrayList newIndexList = new ArrayList(indexList.size());
                for (int j = 0; j < indexList.size(); j++) {
                    newIndexList.add((Integer) indexList.get(j));
                }
                i.setIndexList(newIndexList);
            }
            i.setTokens(tokens.clone());
            // Reapplying the transparency rebuilds the clone's resolved tokens from its own copied
            // token array; fields not handled here keep the shallow copy made by Object.clone.
            if (transparency != null) {
                i.setTransparency(transparency);
            }
            return i;
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            return null;
        }
    }

    public PlotColor getTransparency() {
        return transparency;
    }

    public ArgumentSlot getParent() {
        return parent;
    }

    public MeasureKind getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns the cache if it is set, otherwise builds and caches it when both a color and tokens
     * exist, otherwise returns the raw tokens uncached.
     */
    public String[] getResolvedTokens() {
        if (resolvedTokens != null) {
            return resolvedTokens;
        }
        if (transparency != null && tokens != null) {
            if (transparency == PlotColor.Tranparent) {
                resolvedTokens = tokens;
            } else {
                resolvedTokens = ExprTags.wrapColor(transparency, tokens);
            }
            return resolvedTokens;
        }
        return tokens;
    }

    public String getLabel() {
        return label;
    }

    public String[] getAliases() {
        return aliases;
    }

    public ArrayList getIndexList() {
        return indexList;
    }

    public String[] getTokens() {
        return tokens;
    }

    /**
     * Returns the first token made only of Latin letters, subscripts ₁ to ₄, or Greek α to ζ. For
     * tokens {"(", "x₁", ")"} the result is "x₁"; it is null when there are no tokens or none
     * match.
     */
    public String getPrimaryName() {
        if (tokens != null && tokens.length > 0) {
            for (String t : tokens) {
                if (t.matches("[a-zA-Z₁₂₃₄α-ζ]+")) {
                    return t;
                }
            }
        }
        return null;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public int getIndex() {
        return index;
    }

    public boolean hasHighestPriority() {
        return hasFlag(PropertyFlag.HasHighestPriority);
    }

    public boolean hasFlag(PropertyFlag propertyFlag) {
        return flags.contains(propertyFlag);
    }

    public ArgumentSlot(int idx) {
        index = idx;
    }
}
