package ads;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import app.factory3.CircleEquationTopics;
import app.factory5.AlgebraTopics;
import app.factory5.EquationTopics;
import app.figures.FigureCategoryList;
import app.figures.TheoremMenu;
import app.geometry.menu.ToolMenu;
import app.promo.AppConfig;
import app.quadratic.QuadraticTopics;
import app.sequence.SequenceCategory;
import app.settings.Category;
import app.units.UnitCategory;
import app.vectors.VectorOptionsProvider;
import app.triangle2.ShapeType;

import equations.EquationSystemEntries;

import linearfunction.LinearFunctionTopics;

import search.Group;
import search.Item;
import search.ItemKind;
import search.SearchIndex;

/**
 * The catalogue of the app's items: the dashboard's category rows (getItems(Category.All)), each
 * category's list (getItems/getItemsFor), and the search over every list. The lists are the item
 * groups (search.Group) of the categories; the sale row is added while a promotion runs.
 */
public class AdsManager extends SearchIndex {
    private static final int DEFAULT_COLOR = Color.rgb(21, 101, 192);

    /**
     * One catalogue per process, created on the first getInstance call.
     */
    private static AdsManager instance;

    private Context context;
    /**
     * Empty until the first load, so before init the dashboard holds at most the sale row.
     */
    private List categoryRows = new ArrayList();
    /**
     * True once load has added a group; a reload then clears the index first, and search returns
     * an empty list while it is false.
     */
    private boolean hasGroups;

    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().load(context);
    }

    /**
     * Rebuilds the catalogue, since the rows take their colours at build time.
     */
    public static void onThemeChanged(Context context) {
        getInstance().load(context);
    }

    /**
     * Rebuilds the catalogue, since the rows take their texts at build time.
     */
    public static void onLanguageChanged() {
        // Reuses the context kept by the last load; it is null if init has not run yet.
        getInstance().load(getInstance().context);
    }

    private void load(Context context) {
        this.context = context;
        // Clearing before re-adding keeps a reload from listing each group twice.
        if (hasGroups) {
            clear();
            hasGroups = false;
        }
        for (Object group : createGroups()) {
            addGroup((Group) group);
            hasGroups = true;
        }
        // Built after the groups are added, because each row reads its group's items.
        categoryRows = buildCategoryRows();
    }

    /**
     * The item groups of the categories.
     */
    protected List createGroups() {
        List groups = new ArrayList();
        groups.add(new SequenceCategory());
        groups.add(new EquationSystemEntries());
        groups.add(new VectorOptionsProvider());
        groups.add(new UnitCategory());
        groups.add(new FigureCategoryList(new ArrayList(), AppConfig.product));
        groups.add(new TheoremMenu(new ArrayList()));
        groups.add(new QuadraticTopics(new ArrayList()));
        groups.add(new ToolMenu(new ArrayList()));
        groups.add(new LinearFunctionTopics());
        groups.add(new AlgebraTopics());
        groups.add(new CircleEquationTopics());
        groups.add(new EquationTopics());
        return groups;
    }

    /**
     * One row a category that has a name, in the order of Category; its colour and subtitle come
     * from the category's group where there is one.
     */
    private List buildCategoryRows() {
        List rows = new ArrayList();
        for (Category category : Category.values()) {
            // These three get no row of their own; the sale row is added per call by getItems
            // instead.
            if (category == Category.All || category == Category.Ads || category == Category.Sale) {
                continue;
            }
            String name = category.getDisplayName();
            if (name == null || name.length() == 0) {
                continue;
            }
            int color = DEFAULT_COLOR;
            String subtitle = null;
            // Group ids are Category ordinals, so this finds the category's own group; null when
            // it has none.
            List groupItems = super.getItems(category.ordinal());
            if (groupItems != null) {
                StringBuilder sb = new StringBuilder();
                for (Object o : groupItems) {
                    Item item = (Item) o;
                    if (item.getKind() == ItemKind.Header) {
                        continue;
                    }
                    // The first non-header item sets the row colour; labels "A" and "B" give the
                    // subtitle "A, B".
                    if (sb.length() == 0) {
                        color = item.getLevel();
                    } else {
                        sb.append(", ");
                    }
                    sb.append(item.getLabel());
                }
                // A group with only headers keeps DEFAULT_COLOR and a null subtitle.
                subtitle = sb.length() > 0 ? sb.toString() : null;
            }
            // The id is the category ordinal, so opening the row asks getItems for that category.
            Item row = new Item(category.ordinal(), name, subtitle, null, -1, color, Category.All.ordinal(), false, category.getEnglishName());
            rows.add(row);
        }
        return rows;
    }

    private boolean isSaleShown() {
        // Read on every call, so the sale row follows the promotion without a reload.
        return AppConfig.isPromoActive().booleanValue();
    }

    private Item saleRow(int id) {
        return new Item(id, Category.Sale.getDisplayName(), AppConfig.getPremiumPromoText(), null, -1, Color.rgb(198, 40, 40), Category.All.ordinal(), false, "Sale");
    }

    /**
     * The dashboard rows for Category.All, else the items of that category's group (an empty list
     * when it has none).
     */
    @Override
    public List getItems(int categoryId) {
        if (categoryId == Category.All.ordinal()) {
            List rows = new ArrayList();
            if (isSaleShown()) {
                rows.add(saleRow(Category.Sale.ordinal()));
            }
            // A new list each call; changing it does not touch categoryRows, though the row items
            // themselves are shared.
            rows.addAll(categoryRows);
            return rows;
        }
        List items = super.getItems(categoryId);
        // A copy, so callers can change the list without touching the index.
        return items != null ? new ArrayList(items) : new ArrayList();
    }

    public List getItemsFor(int categoryId) {
        return getItems(categoryId);
    }

    /**
     * The list as shown: the sale row first while a promotion runs.
     */
    public List filter(List items) {
        List result = new ArrayList();
        if (isSaleShown()) {
            // Here the sale row's id is the ShapeType.Sale ordinal, unlike the dashboard's
            // Category.Sale ordinal.
            result.add(saleRow(ShapeType.Sale.ordinal()));
        }
        if (items != null) {
            result.addAll(items);
        }
        return result;
    }

    @Override
    public List search(String text) {
        if (!hasGroups) {
            return new ArrayList();
        }
        return super.search(text);
    }
}
