/*
 * Supplies the Equations category to search grouping. Its id is the category ordinal, and it is
 * selectable only while the settings category filter accepts Equations. init adds one item per
 * EquationDimension, and both items point at EquationSystemBase.
 */
package equations;

import android.graphics.Color;

import i18n.Messages;
import search.BaseGroup;
import search.Item;
import app.settings.AppSettings;
import app.settings.Category;
import app.settings.CategoryNames;

public class EquationSystemEntries extends BaseGroup {
    @Override
    public int getId() {
        return Category.Equations.ordinal();
    }

    @Override
    public boolean isSelectable() {
        return AppSettings.getCategoryFilter().accepts(Category.Equations);
    }

    @Override
    protected void init() {
        Category category = Category.Equations;
        String categoryName = CategoryNames.nameOf(category);

        {
            // The first argument is the EquationDimension ordinal, 0 or 1, which tells the two
            // system sizes apart; the two items also differ in colour.
            Item item = new Item(EquationDimension.TwoDimensional.ordinal(), Messages.translate("Dwie niewiadome"), null, EquationSystemBase.class, -1, Color.rgb(55, 214, 179), category.ordinal(), Boolean.FALSE, "Układ - Dwie niewiadome");
            // Both items share one custom title and take the category's display name.
            item.setCustomTitle(Messages.translate("Układ równań"));
            item.setName(categoryName);
            this.items.add(item);
        }

        {
            Item item = new Item(EquationDimension.ThreeDimensional.ordinal(), Messages.translate("Trzy niewiadome"), null, EquationSystemBase.class, -1, Color.rgb(0, 111, 87), category.ordinal(), Boolean.FALSE, "Układ - Trzy niewiadome");
            item.setCustomTitle(Messages.translate("Układ równań"));
            item.setName(categoryName);
            this.items.add(item);
        }
    }
}
