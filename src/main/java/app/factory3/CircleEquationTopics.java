/*
 * Supplies the circle-equation category's search items. getId ties the group to
 * Category.CircleEquation, and isSelectable asks the settings' category filter on every call. init
 * appends three items to the inherited items list, in the order standard, general, tangent.
 */
package app.factory3;

import android.graphics.Color;

import app.settings.AppSettings;
import app.settings.Category;
import app.settings.CategoryNames;

import geometry.CircleConstruction.ConstructionType;

import search.BaseGroup;
import search.Item;

import i18n.Messages;

/**
 * Search group of the circle equation: the construction types that CircleConstruction gives a
 * title (standard form, general form, tangent); each item id is the ordinal of its
 * ConstructionType, which ParameterPresenterFactory indexes.
 */
public class CircleEquationTopics extends BaseGroup {

    @Override
    public int getId() {
        return Category.CircleEquation.ordinal();
    }

    @Override
    public boolean isSelectable() {
        // The filter is read on each call, not stored, so a settings change takes effect without
        // rebuilding the group.
        return AppSettings.getCategoryFilter().accepts(Category.CircleEquation);
    }

    @Override
    protected void init() {
        Category category = Category.CircleEquation;
        // The texts are translated when init runs, so a language change only shows through a new
        // instance, such as the ones AdsManager.load creates.
        String name = CategoryNames.nameOf(category);
        // The four translated measure names, joined with commas, end the subtitles of the first
        // two items.
        String measures = Messages.translate("Promień") + ", " + Messages.translate("Średnica") + ", " + Messages.translate("Pole") + ", " + Messages.translate("Obwód");

        // The last argument is a fixed string that is not passed through Messages, unlike the
        // label and subtitle.
        Item standard = new Item(ConstructionType.Standard.ordinal(), Messages.translate("Postać kanoniczna"),
                Messages.translate("Równanie okręgu w postaci ogólnej") + ", " + measures,
                null, -1, Color.rgb(181, 30, 30), category.ordinal(), Boolean.FALSE, "Równanie okręgu - Postać kanoniczna");
        // All three items share one custom title and take the category name from CategoryNames.
        standard.setCustomTitle(Messages.translate("Równanie okręgu"));
        standard.setName(name);
        items.add(standard);

        Item general = new Item(ConstructionType.General.ordinal(), Messages.translate("Postać ogólna"),
                Messages.translate("Równanie okręgu") + ", " + measures,
                null, -1, Color.rgb(232, 78, 15), category.ordinal(), Boolean.FALSE, "Równanie okręgu - Postać ogólna");
        general.setCustomTitle(Messages.translate("Równanie okręgu"));
        general.setName(name);
        items.add(general);

        Item tangent = new Item(ConstructionType.Tangent.ordinal(), Messages.translate("Styczna do okręgu"),
                Messages.translate("Równanie stycznej przechodzącej przez punkt") + ", " + Messages.translate("Współczynnik kierunkowy stycznej"),
                null, -1, Color.rgb(0, 160, 219), category.ordinal(), Boolean.FALSE, "Równanie okręgu - Styczna do okręgu");
        tangent.setCustomTitle(Messages.translate("Równanie okręgu"));
        tangent.setName(name);
        items.add(tangent);
    }
}
