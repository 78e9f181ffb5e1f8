/*
 * Checks how AppConfig's static list of bought products decides which categories are open and
 * whether ads show. The list is shared static state, so the @After step sets it back to null after
 * every test, which is the unpaid state the first test relies on.
 */
package app.promo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import app.settings.Category;

public class AppConfigTest {

    @After
    public void clearPurchases() {
        AppConfig.setRestrictedProducts(null);
    }

    @Test
    public void unpaidInstallUnlocksOnlyTheFreeCategoriesAndShowsAds() {
        assertTrue(AppConfig.isFeatureUnlocked(Category.Algebra));
        assertTrue(AppConfig.isFeatureUnlocked(Category.Sequences));
        assertFalse(AppConfig.isFeatureUnlocked(Category.GeometrySolver));
        assertFalse(AppConfig.isFeatureUnlocked(Category.All));
        // The instance method accepts agrees with the static check, so Equations stays closed
        // until it is bought.
        assertFalse(new AppConfig().accepts(Category.Equations));
        assertTrue(AppConfig.isAdsAllowed());
    }

    @Test
    public void purchasedProductsUnlockTheirCategoriesAndRemoveAds() {
        // Ads counts as a product here: buying it turns ads off, while a paid category that was
        // not bought stays locked.
        AppConfig.setRestrictedProducts(Arrays.asList(Category.Equations, Category.Ads));
        assertTrue(AppConfig.isFeatureUnlocked(Category.Equations));
        assertFalse(AppConfig.isFeatureUnlocked(Category.GeometrySolver));
        assertFalse(AppConfig.isAdsAllowed());

        // The whole app unlocks every category, and its buyers see no sale.
        AppConfig.setRestrictedProducts(Arrays.asList(Category.All));
        assertTrue(AppConfig.isFeatureUnlocked(Category.GeometrySolver));
        assertTrue(new AppConfig().accepts(Category.Unit));
        assertFalse(AppConfig.isPromoActive());
    }
}
