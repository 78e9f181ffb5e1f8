/*
 * Menu item that pairs an id and text with the ItemSource whose rows the formulas screen lists.
 */
package formulas;

import text.format.ItemSource;

import base.BaseItem;

public class FormulaItem extends BaseItem {
  ItemSource model;

  public FormulaItem(int id, String text, ItemSource model) {
    super(id, text);
    this.model = model;
  }

  public ItemSource getModel() {
    return model;
  }
}
