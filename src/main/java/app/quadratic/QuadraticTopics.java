/*
 * Builds the quadratic-function topic group as five search items, one per function form. Each item
 * is keyed by that form's ordinal, tagged with the category's ordinal and display name, and given
 * translated titles, descriptions and keywords. init() creates the items in a fixed order and
 * appends them to the items list inherited from BaseGroup. The category filter is read in two
 * places: isSelectable queries it on every call, while init reads it once, so the last three items
 * keep the filter result from the moment they were built.
 */
package app.quadratic;

import android.graphics.Color;

import geometry.QuadraticFunction;

import search.BaseGroup;

import java.util.List;

import app.settings.Category;
import app.settings.CategoryNames;
import app.settings.AppSettings;
import app.settings.CategoryFilter;
import search.Item;
import app.graph.AbstractGraphData;
import i18n.Messages;

public class QuadraticTopics extends BaseGroup {
    public QuadraticTopics(List items) {
        super(items);
    }

    @Override
    public int getId() {
        // The id is the position of QuadraticFunction in the Category enum, so reordering that
        // enum changes this group's id.
        return Category.QuadraticFunction.ordinal();
    }

    @Override
    public boolean isSelectable() {
        // Consults the current filter on each call, so selectability follows settings changes
        // without rebuilding the items.
        return AppSettings.getCategoryFilter().accepts(Category.QuadraticFunction);
    }

    @Override
    protected void init() {
        CategoryFilter categoryFilter = AppSettings.getCategoryFilter();
        Category category = Category.QuadraticFunction;
        // actual is true when the filter accepts this category. The factored, Viete and free-form
        // items receive !actual at the constructor position where the standard and vertex items
        // pass a fixed false; for example, with the category filtered out they get true.
        boolean actual = categoryFilter.accepts(category);
        // This display name is looked up once and set on all five items via setName.
        String name = CategoryNames.nameOf(category);

        // Each item pairs a FunctionForm ordinal with a translated title, a description built by
        // joining translated phrases with ", ", its own colour, and a fixed untranslated label as
        // the last argument.
        Item standardForm = new Item(
                QuadraticFunction.FunctionForm.Standard.ordinal(),
                Messages.translate("Postać ogólna"),
                Messages.translate("Wyróżnik trójmianu kwadratowego") + ", " + Messages.translate("Pierwiastki") + ", " + Messages.translate("Wierzchołek"),
                AbstractGraphData.class,
                -1,
                Color.rgb(181, 30, 30),
                category.ordinal(),
                false,
                "Funkcja kwadratowa - Postać ogólna"
        );
        // All five items get the same translated custom title, and only their second constructor
        // argument differs.
        standardForm.setCustomTitle(Messages.translate("Funkcja kwadratowa"));
        standardForm.addKeyword(Messages.translate("Wierzchołek"));
        standardForm.setName(name);
        // Items are appended rather than replaced, so each run of init adds five more entries to
        // the inherited list.
        items.add(standardForm);

        Item vertexForm = new Item(
                QuadraticFunction.FunctionForm.Vertex.ordinal(),
                Messages.translate("Postać kanoniczna"),
                Messages.translate("Wyróżnik trójmianu kwadratowego") + ", " + Messages.translate("Pierwiastki") + ", " + Messages.translate("Wierzchołek"),
                AbstractGraphData.class,
                -1,
                Color.rgb(232, 78, 15),
                category.ordinal(),
                false,
                "Funkcja kwadratowa - Postać kanoniczna"
        );
        vertexForm.setCustomTitle(Messages.translate("Funkcja kwadratowa"));
        vertexForm.addKeyword(Messages.translate("Wierzchołek"));
        vertexForm.setName(name);
        items.add(vertexForm);

        Item factoredForm = new Item(
                QuadraticFunction.FunctionForm.Factored.ordinal(),
                Messages.translate("Postać iloczynowa"),
                Messages.translate("Wyróżnik trójmianu kwadratowego") + ", " + Messages.translate("Pierwiastki") + ", " + Messages.translate("Wierzchołek"),
                AbstractGraphData.class,
                -1,
                Color.rgb(255, 105, 109),
                category.ordinal(),
                !actual,
                "Funkcja kwadratowa - Postać iloczynowa"
        );
        factoredForm.setCustomTitle(Messages.translate("Funkcja kwadratowa"));
        factoredForm.addKeyword(Messages.translate("Wierzchołek"));
        factoredForm.setName(name);
        items.add(factoredForm);

        // This item's description joins four translated phrases instead of three, and it gets
        // seven keywords where each other item gets one.
        Item vietasFormulas = new Item(
                QuadraticFunction.FunctionForm.VietasFormulas.ordinal(),
                Messages.translate("Wzory Viete'a"),
                Messages.translate("Wyróżnik trójmianu kwadratowego") + ", " + Messages.translate("Suma pierwiastków") + ", " + Messages.translate("Iloczyn pierwiastków") + ", " + Messages.translate("Suma odwrotności"),
                AbstractGraphData.class,
                -1,
                Color.rgb(239, 181, 22),
                category.ordinal(),
                !actual,
                "Funkcja kwadratowa - Wzory Viete'a"
        );
        vietasFormulas.setCustomTitle(Messages.translate("Funkcja kwadratowa"));
        vietasFormulas.addKeyword(Messages.translate("Suma pierwiastków"));
        vietasFormulas.addKeyword(Messages.translate("Iloczyn pierwiastków"));
        vietasFormulas.addKeyword(Messages.translate("Suma odwrotności"));
        vietasFormulas.addKeyword(Messages.translate("Suma kwadratów"));
        vietasFormulas.addKeyword(Messages.translate("Suma odwrotności kwadratów"));
        vietasFormulas.addKeyword(Messages.translate("Kwadrat sumy"));
        vietasFormulas.addKeyword(Messages.translate("Kwadrat różnicy"));
        vietasFormulas.setName(name);
        items.add(vietasFormulas);

        // Added last, so the list order is exactly the order of these five blocks.
        Item freeForm = new Item(
                QuadraticFunction.FunctionForm.FreeForm.ordinal(),
                Messages.translate("Postać dowolna"),
                Messages.translate("Wyróżnik trójmianu kwadratowego") + ", " + Messages.translate("Pierwiastki") + ", " + Messages.translate("Wierzchołek"),
                AbstractGraphData.class,
                -1,
                Color.rgb(0, 160, 219),
                category.ordinal(),
                !actual,
                "Funkcja kwadratowa - Postać dowolna"
        );
        freeForm.setCustomTitle(Messages.translate("Funkcja kwadratowa"));
        freeForm.addKeyword(Messages.translate("Wierzchołek"));
        freeForm.setName(name);
        items.add(freeForm);
    }
}
