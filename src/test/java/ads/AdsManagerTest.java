package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.promo.AppConfig;
import app.promo.AppInitializer;
import app.settings.Category;
import search.Item;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    @Test
    public void searchListsTheItemsMatchingPartOfANameAndNothingForAnUnknownText() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // As the app's start does: the settings first (the catalogue's groups read its category filter).
        AppInitializer.initialize(app, app.getAssets(), app.getResources(), new AppConfig());
        AdsManager.init(app);
        AdsManager catalogue = AdsManager.getInstance();

        List found = catalogue.search("temperat");
        assertEquals(1, found.size());
        Item item = (Item) found.get(0);
        assertEquals("Temperatura", item.getLabel());
        assertEquals(Category.Unit.ordinal(), item.getGroupId());
        assertTrue(catalogue.getItemsFor(Category.Unit.ordinal()).contains(item));

        assertTrue(catalogue.search("qxqxq").isEmpty());
    }

    @Test
    public void searchTakesTheWordsBetweenSpaces() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(app, app.getAssets(), app.getResources(), new AppConfig());
        AdsManager.init(app);
        AdsManager catalogue = AdsManager.getInstance();

        List found = catalogue.search("kwadrat pole");
        assertEquals(found, catalogue.search("kwadrat  pole"));
        assertEquals(found, catalogue.search(" kwadrat   pole "));
        // Spaces alone are no words: nothing is found, and the search shows its empty result.
        assertTrue(catalogue.search("   ").isEmpty());
    }
}
