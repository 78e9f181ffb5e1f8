/*
 * Builds a search group of five theorem entries (Pythagorean, Thales, trigonometry, cosine and
 * sine) that all carry the GeometrySolver category, the same colour and ShapeView.class. The
 * group's id comes from Category.Theorems, while whether it can be selected depends on the user's
 * category filter accepting GeometrySolver. init appends to the inherited items list, so each call
 * adds five more entries.
 */
package app.figures;

import android.graphics.Color;

import java.util.List;

import app.settings.AppSettings;
import app.settings.Category;
import app.settings.CategoryFilter;
import app.settings.CategoryNames;
import app.triangle2.ShapeType;
import app.triangle2.ThalesTheorem;
import app.triangle2.TrigonometryExercise;
import app.triangle2.TriangleSolver2;
import figure.FigureIds;
import geometry3.ShapeView;
import search.BaseGroup;
import search.Item;
import i18n.Messages;

public class TheoremMenu extends BaseGroup {
    public TheoremMenu(List<Item> items) {
        super(items);
    }

    @Override
    public int getId() {
        // The id is the enum position, so reordering Category changes it.
        return Category.Theorems.ordinal();
    }

    @Override
    public boolean isSelectable() {
        // Selectable only while the filter accepts GeometrySolver, not Theorems.
        CategoryFilter categoryFilter = AppSettings.getCategoryFilter();
        return categoryFilter.accepts(Category.GeometrySolver);
    }

    @Override
    protected void init() {
        CategoryFilter filter = AppSettings.getCategoryFilter();
        // True exactly when the filter rejects GeometrySolver; this value goes into the eighth
        // Item argument of every entry after the first, while the Pythagorean entry always passes
        // false there.
        boolean filterAllowUnsuported = !filter.accepts(Category.GeometrySolver);
        String categoryName = CategoryNames.nameOf(Category.GeometrySolver);
        // Only this entry gets extra search keywords, both translated through Messages.
        Item item = new Item(ShapeType.PythagoreanTheorem.ordinal(), Messages.translate("Twierdzenie Pitagorasa"), null, ShapeView.class, FigureIds.pythagoreanTheorem, Color.rgb(239, 181, 22),  Category.GeometrySolver.ordinal(), false, "Twierdzenie Pitagorasa");
        item.addKeyword(Messages.translate("Przyprostokątna"));
        item.addKeyword(Messages.translate("Przeciwprostokątna"));
        // Overrides the entry's name with the shared category name, so all five show the same
        // name.
        item.setName(categoryName);
        items.add(item);
        item = new Item(ShapeType.ThalesTheorem.ordinal(), ThalesTheorem.defaultTitle(), null, ShapeView.class, FigureIds.thalesTheorem, Color.rgb(239, 181, 22),  Category.GeometrySolver.ordinal(), filterAllowUnsuported, "Twierdzenie Talesa");
        item.setName(categoryName);
        items.add(item);
        // The trigonometry, cosine and sine entries reuse FigureIds.pythagoreanTheorem as their
        // figure id, and only Thales has its own.
        item = new Item(ShapeType.Trigonometry.ordinal(), TrigonometryExercise.titleText(), null, ShapeView.class, FigureIds.pythagoreanTheorem, Color.rgb(239, 181, 22),  Category.GeometrySolver.ordinal(), filterAllowUnsuported, "Trygonometria");
        item.setName(categoryName);
        items.add(item);
        item = new Item(ShapeType.CosineTheorem.ordinal(), TriangleSolver2.typeName(ShapeType.CosineTheorem), null, ShapeView.class, FigureIds.pythagoreanTheorem, Color.rgb(239, 181, 22),  Category.GeometrySolver.ordinal(), filterAllowUnsuported, "Twierdzenie cosinusów");
        item.setName(categoryName);
        items.add(item);
        item = new Item(ShapeType.SineTheorem.ordinal(), TriangleSolver2.typeName(ShapeType.SineTheorem), null, ShapeView.class, FigureIds.pythagoreanTheorem, Color.rgb(239, 181, 22),  Category.GeometrySolver.ordinal(), filterAllowUnsuported, "Twierdzenie sinusów");
        item.setName(categoryName);
        items.add(item);
    }
}
