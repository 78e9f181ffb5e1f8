/*
 * Holds two presentations as a set; the constructor always puts subType at index 0 and superType
 * at index 1.
 */
package app.expr;

import java.util.ArrayList;

public class SetPresentation implements Presentation {
    protected final ArrayList children = new ArrayList();
    private String label;

    public SetPresentation(Presentation subType, Presentation superType) {
        this(subType, superType, null);
    }

    /**
     * Returns the list itself, so callers' changes alter this object.
     */
    public ArrayList getChildren() {
        return children;
    }

    @Override
    public ElementType getType() {
        return ElementType.Set;
    }

    public SetPresentation(Presentation subType, Presentation superType, String label) {
        children.add(subType);
        children.add(superType);
        this.label = label;
    }
}
