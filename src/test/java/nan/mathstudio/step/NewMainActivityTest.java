/*
 * Drives NewMainActivity under Robolectric through the menu, dashboard rows, search, back
 * navigation, recreation and stored favourites. Each check looks at the current page's type, the
 * action bar title or the visible texts. After every action, idle drains the main looper and lays
 * out the decor view, so list rows are bound before they are read or clicked. Row positions for
 * taps are taken from the item lists that AdsManager gives, so they match what the adapter shows.
 */
package nan.mathstudio.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ads.AdsManager;

import app.about.AboutFragment;
import app.dashboard.DashboardFragment;
import app.geometry.GeometryFragment;
import app.parameter.PresentationFragment;
import app.prefs.SettingsFragment;
import app.search.SearchFragment;
import app.settings.Category;
import favorites.CacheManager;
import i18n.Messages;
import main.common.mathlab.R;
import search.Item;

/**
 * A fixed screen size keeps layout, and so which rows are bound without scrolling, the same
 * between runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewMainActivityTest {

    /**
     * setup runs the activity through create, start and resume; idle then lets posted work and
     * layout finish.
     */
    private NewMainActivity start() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle(activity);
        return activity;
    }

    /**
     * Pending main-thread tasks run first, then the decor view is laid out at display size so
     * lists bind rows. A second idle runs anything that layout posted.
     */
    private static void idle(NewMainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.layout(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> screenTexts(NewMainActivity activity) {
        return StartApp.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void opensOnTheDashboardListingTheCategories() {
        NewMainActivity activity = start();

        assertTrue(activity.getCurrentPage() instanceof DashboardFragment);
        // Titles are compared through Messages.translate, so the test follows the current
        // translation.
        assertEquals(Messages.translate("Dashboard"), activity.getSupportActionBar().getTitle().toString());
        List<String> texts = screenTexts(activity);
        assertTrue(texts.toString(), texts.contains(Category.GeometrySolver.getDisplayName()));
        assertTrue(texts.toString(), texts.contains(Category.Algebra.getDisplayName()));
        assertTrue(texts.toString(), texts.contains(Category.Sequences.getDisplayName()));
    }

    @Test
    public void aboutShowsItsTextsAndBackReturnsToTheDashboard() {
        NewMainActivity activity = start();

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
        idle(activity);

        assertTrue(activity.getCurrentPage() instanceof AboutFragment);
        assertEquals(Messages.translate("O programie"), activity.getSupportActionBar().getTitle().toString());
        View about = activity.getCurrentPage().getFragment().getView();
        String version = ((android.widget.TextView) about.findViewById(R.id.version)).getText().toString();
        assertEquals(Messages.translate("Wersja") + " 2.35", version);
        List<String> texts = screenTexts(activity);
        assertTrue(texts.toString(), texts.contains(Messages.translate("Kontakt z nami")));

        // Back from About must pop to the dashboard and restore its title.
        activity.onBackPressed();
        idle(activity);
        assertTrue(activity.getCurrentPage() instanceof DashboardFragment);
        assertEquals(Messages.translate("Dashboard"), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void settingsOpenFromTheMenu() {
        NewMainActivity activity = start();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
        idle(activity);

        assertTrue(activity.getCurrentPage() instanceof SettingsFragment);
        assertEquals(Messages.translate("Ustawienia"), activity.getSupportActionBar().getTitle().toString());
    }

    /**
     * Taps the row of the shown list whose item has the given label (the rows are the items that
     * the catalogue gives for the list).
     */
    private static void tapRow(NewMainActivity activity, List items, String label) {
        // The loop keeps the last matching row, not the first. A missing label leaves -1 and fails
        // with the label as the message.
        int row = -1;
        for (int i = 0; i < items.size(); i++) {
            if (label.equals(((Item) items.get(i)).getLabel())) {
                row = i;
            }
        }
        assertTrue(label, row >= 0);
        // Assumes the current page shows its list under option_list.
        RecyclerView list = activity.getCurrentPage().getFragment().getView().findViewById(R.id.option_list);
        // Scrolling and idling first make sure the row has a bound view holder; an off-screen row
        // would give null here.
        list.scrollToPosition(row);
        idle(activity);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle(activity);
    }

    @Test
    public void tappingGeometryOpensTheFigureList() {
        NewMainActivity activity = start();

        // The dashboard rows are the items of Category.All, so the position found there is the
        // adapter position.
        tapRow(activity, AdsManager.getInstance().getItems(Category.All.ordinal()), Category.GeometrySolver.getDisplayName());

        assertTrue(activity.getCurrentPage() instanceof GeometryFragment);
        assertEquals(Category.GeometrySolver.getDisplayName(), activity.getSupportActionBar().getTitle().toString());
        List<String> texts = screenTexts(activity);
        assertTrue(texts.toString(), texts.contains(Messages.translate("Trójkąty")));
        assertTrue(texts.toString(), texts.contains(Messages.translate("Trójkąt prostokątny")));
    }

    @Test
    public void searchListsTheMatchingFiguresAndShowsTheEmptyResultForNoMatch() {
        NewMainActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_search));
        idle(activity);
        assertTrue(activity.getCurrentPage() instanceof SearchFragment);
        View view = activity.getCurrentPage().getFragment().getView();
        SearchView searchView = view.findViewById(R.id.search_view);
        ViewSwitcher switcher = view.findViewById(R.id.view_switcher);

        // Filtering reacts to the query text itself, with submit false. "prostok" matches
        // Prostokąt and Trójkąt prostokątny but not Kwadrat.
        searchView.setQuery("prostok", false);
        idle(activity);
        assertEquals(R.id.option_list, switcher.getCurrentView().getId());
        List<String> texts = screenTexts(activity);
        assertTrue(texts.toString(), texts.contains(Messages.translate("Prostokąt")));
        assertTrue(texts.toString(), texts.contains(Messages.translate("Trójkąt prostokątny")));
        assertFalse(texts.toString(), texts.contains(Messages.translate("Kwadrat")));

        searchView.setQuery("qxqxq", false);
        idle(activity);
        // With no match the switcher flips from the list to the no-result text view.
        assertEquals(R.id.no_result_textview, switcher.getCurrentView().getId());
        assertTrue(screenTexts(activity).contains(Messages.translate("Brak wyników wyszukiwania")));
    }

    @Test
    public void aRecreatedActivityKeepsItsScreensAndTheirRowsOpen() {
        // The controller is kept so the same activity can be recreated later.
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity activity = controller.get();
        idle(activity);
        tapRow(activity, AdsManager.getInstance().getItems(Category.All.ordinal()), Category.GeometrySolver.getDisplayName());
        // The figure list shows the filtered GeometrySolver items, so positions are looked up in
        // that filtered list.
        List figures = AdsManager.getInstance().filter(AdsManager.getInstance().getItems(Category.GeometrySolver.ordinal()));
        tapRow(activity, figures, Messages.translate("Kwadrat"));

        // Recreation rebuilds the activity from saved state. The figure's title and the up arrow
        // show that the open figure page survived.
        activity = controller.recreate().get();
        idle(activity);
        assertEquals(Messages.translate("Kwadrat"), activity.getSupportActionBar().getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Back must lead to the geometry list, and a new tap must still open a
        // PresentationFragment, so navigation keeps working after recreation.
        activity.onBackPressed();
        idle(activity);
        assertEquals(Category.GeometrySolver.getDisplayName(), activity.getSupportActionBar().getTitle().toString());
        tapRow(activity, figures, Messages.translate("Kwadrat"));
        assertTrue(String.valueOf(activity.getCurrentPage()), activity.getCurrentPage() instanceof PresentationFragment);
    }

    @Test
    public void theStartReadsTheStoredFavourites() {
        // commit writes synchronously, so the entry is stored before the activity starts. The
        // stored key "7_3" is then read as the favourite pair (7, 3).
        RuntimeEnvironment.getApplication().getSharedPreferences("FavoritePreferences", Context.MODE_PRIVATE)
                .edit().putInt("7_3", 1).commit();

        start();

        assertTrue(CacheManager.isFavorite(7, 3));
    }
}
