/*
 * Supplies the Algebra category's two search items, least common multiple first, then greatest
 * common divisor. isSelectable asks the settings' category filter on each call, and init appends
 * both items to the inherited items list.
 */
package app.factory5;

import android.graphics.Color;

import app.settings.AppSettings;
import app.settings.Category;
import app.settings.CategoryNames;

import geometry.FactorCalculator.Mode;

import search.BaseGroup;
import search.Item;

import i18n.Messages;

/**
 * Search group of the Algebra category: the least common multiple and the greatest common divisor;
 * each item id is the ordinal of its FactorCalculator.Mode, which ParameterPresenterFactory indexes.
 */
public class AlgebraTopics extends BaseGroup {

    @Override
    public int getId() {
        return Category.Algebra.ordinal();
    }

    @Override
    public boolean isSelectable() {
        return AppSettings.getCategoryFilter().accepts(Category.Algebra);
    }

    @Override
    protected void init() {
        Category category = Category.Algebra;
        String name = CategoryNames.nameOf(category);

        // The translated abbreviation serves as the subtitle here.
        Item lcm = new Item(Mode.Lcm.ordinal(), Messages.translate("Najmniejsza wspólna wielokrotność"), Messages.translate("NWW"), null, -1, Color.rgb(232, 78, 15), category.ordinal(), Boolean.FALSE, "Algebra - Najmniejsza wspólna wielokrotność");
        // The same abbreviation is also added as a keyword, so the item can be matched by the
        // short form as well as by its label.
        lcm.addKeyword(Messages.translate("NWW"));
        lcm.setName(name);
        items.add(lcm);

        Item gcd = new Item(Mode.Gcd.ordinal(), Messages.translate("Największy wspólny dzielnik"), Messages.translate("NWD"), null, -1, Color.rgb(181, 30, 30), category.ordinal(), Boolean.FALSE, "Algebra - Największy wspólny dzielnik");
        gcd.addKeyword(Messages.translate("NWD"));
        gcd.setName(name);
        items.add(gcd);
    }
}
