/*
 * Lists the linear-function topics in search, one item for each of four line forms, under the
 * linear-function category. The items are built in init() through add(), which gives every item
 * the same category, custom title and name.
 */
package linearfunction;

import android.graphics.Color;

import app.settings.AppSettings;
import app.settings.Category;
import app.settings.CategoryNames;

import geometry.LineEquation.LineForm;

import search.BaseGroup;
import search.Item;

import i18n.Messages;

/**
 * Search group listing the linear function topics, one item per line form; each item id is the
 * ordinal of its LineForm, which ParameterPresenterFactory indexes.
 */
public class LinearFunctionTopics extends BaseGroup {

    @Override
    public int getId() {
        // The group id is the category's ordinal, so reordering Category changes the id.
        return Category.LinearFunction.ordinal();
    }

    @Override
    public boolean isSelectable() {
        // The group can be picked only while the app-wide category filter accepts the
        // linear-function category.
        return AppSettings.getCategoryFilter().accepts(Category.LinearFunction);
    }

    @Override
    protected void init() {
        Category category = Category.LinearFunction;
        String name = CategoryNames.nameOf(category);
        // Subtitle shared by the slope-intercept, general and free forms. Each topic name is
        // translated on its own and the names are then joined with ", ", so the separator stays
        // the same in every language.
        String lineTasks = Messages.translate("Miejsce zerowe") + ", " + Messages.translate("Punkt przecięcia z OY") + ", " + Messages.translate("Prosta prostopadła") + ", " + Messages.translate("Prosta równoległa");

        add(LineForm.SlopeIntercept, Messages.translate("Postać kierunkowa"), lineTasks, Color.rgb(0, 160, 219), "Funkcja liniowa - Postać kierunkowa", name);
        add(LineForm.General, Messages.translate("Postać ogólna"), lineTasks, Color.rgb(49, 39, 131), "Funkcja liniowa - Postać ogólna", name);
        // Only the two-points form gets its own subtitle, which lists tasks on two points and a
        // segment.
        add(LineForm.TwoPoints, Messages.translate("Dwa punkty"),
                Messages.translate("Równanie prostej przechodzącej przez 2 punkty") + ", " + Messages.translate("Odległość między dwoma punktami") + ", " + Messages.translate("Środek odcinka") + ", " + Messages.translate("Symetralna odcinka"),
                Color.rgb(137, 42, 129), "Funkcja liniowa - Dwa punkty", name);
        add(LineForm.FreeForm, Messages.translate("Postać dowolna"), lineTasks, Color.rgb(55, 214, 179), "Funkcja liniowa - Postać dowolna", name);
    }

    private void add(LineForm form, String label, String subtitle, int color, String description, String name) {
        // Passes a null and -1 in two of the Item slots, and Boolean.FALSE. The description string
        // is passed untranslated, unlike the label and subtitle.
        Item item = new Item(form.ordinal(), label, subtitle, null, -1, color, Category.LinearFunction.ordinal(), Boolean.FALSE, description);
        // The custom title is the same translated category name for all four items.
        item.setCustomTitle(Messages.translate("Funkcja liniowa"));
        item.setName(name);
        items.add(item);
    }
}
