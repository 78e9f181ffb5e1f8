package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.Category;
import search.Item;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    @Test
    public void searchListsTheItemsMatchingPartOfANameAndNothingForAnUnknownText() {
        AdsManager.init(RuntimeEnvironment.getApplication());
        AdsManager catalogue = AdsManager.getInstance();

        List found = catalogue.search("temperat");
        assertEquals(1, found.size());
        Item item = (Item) found.get(0);
        assertEquals("Temperatura", item.getLabel());
        assertEquals(Category.Unit.ordinal(), item.getGroupId());
        assertTrue(catalogue.getItemsFor(Category.Unit.ordinal()).contains(item));

        assertTrue(catalogue.search("qxqxq").isEmpty());
    }
}
