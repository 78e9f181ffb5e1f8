/*
 * Checks that each item listed by the units menu opens a conversion sheet and that the item's
 * label begins with that sheet's title, using the item id as an index into
 * app.units2.UnitCategory.
 */
package app.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.formula.CalcSheetBase;
import app.units2.UnitModelFactory;
import search.Item;

@RunWith(RobolectricTestRunner.class)
public class UnitCategoryTest {

    @Test
    public void everyListedKindOpensItsOwnSheet() {
        List items = new UnitCategory().getItems();
        // A null sheet, as create returns for Angle, would fail at getTitle.
        assertEquals(11, items.size());
        for (Object o : items) {
            Item item = (Item) o;
            // The screen hands the item id to UnitModelFactory as a UnitCategory ordinal.
            CalcSheetBase sheet = UnitModelFactory.create(app.units2.UnitCategory.values()[item.getId()]);
            assertTrue(item.getLabel() + " / " + sheet.getTitle(), item.getLabel().startsWith(sheet.getTitle()));
        }
    }
}
