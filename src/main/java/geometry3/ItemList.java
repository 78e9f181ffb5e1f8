/*
 * Collects Shape items in a list created on the first add; until then getItems returns null, size
 * reports 0 and clear does nothing.
 */
package geometry3;

import java.util.ArrayList;
import java.util.List;

import shapes.Shape;

class ItemList {
    private List<Shape> items;

    public void add(Shape item){
        if (this.items == null){
            this.items = new ArrayList<>();
        }

        this.items.add(item);
    }

    public void clear(){
        if (this.items != null){
            this.items.clear();
        }
    }

    public List<Shape> getItems(){
        return this.items;
    }

    public int size(){
        if (this.items != null){
            return this.items.size();
        }

        return 0;
    }
}
