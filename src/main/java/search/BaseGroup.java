/*
 * Base for search groups, where subclasses fill items in init(). Every constructor calls init
 * after storing the optional list and selected index, and the items field initializer runs before
 * that, so all three are set when init runs. clearSelection unselects items only when the group is
 * selectable.
 */
package search;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseGroup implements Group {

    protected List list;
    protected ArrayList items = new ArrayList();
    protected int selectedIndex;

    abstract protected void init();

    public BaseGroup(List list) {
        this.list = list;
        init();
    }

    public BaseGroup() {
        init();
    }

    public BaseGroup(List list, int i) {
        this.list = list;
        this.selectedIndex = i;
        init();
    }

    @Override
    public void clearSelection() {
        if (isSelectable()) {
            for (Object itemObj : items) {
                Item item = (Item) itemObj;
                if (item.isSelected())
                    item.setSelected(false);
            }
        }
    }

    @Override
    public List getItems() {
        return items;
    }
}
