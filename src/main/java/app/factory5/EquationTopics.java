/*
 * Supplies the search items of the equations-and-inequalities category. getId ties the group to
 * Category.EquationsAndInequations, and isSelectable asks the settings' category filter on every
 * call. init appends two items: plain first- and second-grade equations, then the same with a
 * parameter.
 */
package app.factory5;

import android.graphics.Color;

import app.settings.AppSettings;
import app.settings.Category;
import app.settings.CategoryNames;

import geometry.EquationGrade;

import search.BaseGroup;
import search.Item;

import i18n.Messages;

/**
 * Search group of the equations and inequalities: first and second grade, and the same with a
 * parameter; each item id is the ordinal of its EquationGrade, which ParameterPresenterFactory
 * indexes.
 */
public class EquationTopics extends BaseGroup {

    @Override
    public int getId() {
        return Category.EquationsAndInequations.ordinal();
    }

    @Override
    public boolean isSelectable() {
        return AppSettings.getCategoryFilter().accepts(Category.EquationsAndInequations);
    }

    @Override
    protected void init() {
        Category category = Category.EquationsAndInequations;
        String name = CategoryNames.nameOf(category);

        // The subtitle joins four translated topic names with commas; the parameter item below
        // lists only the first two.
        Item equations = new Item(EquationGrade.FirstAndSecondGrade.ordinal(), Messages.translate("Równania i nierówności"),
                Messages.translate("Równanie liniowe") + ", " + Messages.translate("Równanie kwadratowe") + ", " + Messages.translate("Nierówność liniowa") + ", " + Messages.translate("Nierówność kwadratowa"),
                null, -1, Color.rgb(0, 111, 87), category.ordinal(), Boolean.FALSE, "Równania i nierówności");
        // Only this item gets an extra keyword; the parameter item below has none and no custom
        // title either.
        equations.addKeyword(Messages.translate("Nierówność"));
        equations.setName(name);
        items.add(equations);

        Item withParameter = new Item(EquationGrade.FirstAndSecondGradeWithParameter.ordinal(), Messages.translate("Równania z parametrem"),
                Messages.translate("Równanie liniowe") + ", " + Messages.translate("Równanie kwadratowe"),
                null, -1, Color.rgb(239, 181, 22), category.ordinal(), Boolean.FALSE, "Równania z parametrem");
        // Both items take the category name from CategoryNames, translated at init time.
        withParameter.setName(name);
        items.add(withParameter);
    }
}
