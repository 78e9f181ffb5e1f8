/*
 * Favourites are held in memory as a set of keys, read from a private preferences file and changed
 * by add and remove, which update the file and the set together. Every method locks on the class,
 * so reads and changes from different threads run one at a time.
 */
package favorites;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps in memory which items are favourites, each as "category_item", mirrored in the
 * "FavoritePreferences" file. reload reads the file again; before the first read no item is a
 * favourite.
 */
public abstract class CacheManager {

    private static Set<String> favorites;

    private static String keyOf(int category, int itemId) {
        // Category 3 with item 12 gives "3_12".
        return category + "_" + itemId;
    }

    public static synchronized void reload(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FavoritePreferences", 0);
        // Only the keys count: any entry in the file marks a favourite, whatever value it holds.
        favorites = new HashSet<>(prefs.getAll().keySet());
    }

    public static synchronized boolean isFavorite(int category, int itemId) {
        return favorites != null && favorites.contains(keyOf(category, itemId));
    }

    public static synchronized void addFavorite(int category, int itemId, Context context) {
        // The set is loaded first so it exists before it is changed. isFavorite does not load it,
        // so it answers false until a load happens.
        if (favorites == null) {
            reload(context);
        }
        String key = keyOf(category, itemId);
        // apply() writes to the file in the background, but the set changes at once, so isFavorite
        // sees the change immediately.
        context.getSharedPreferences("FavoritePreferences", 0).edit().putBoolean(key, true).apply();
        favorites.add(key);
    }

    public static synchronized void removeFavorite(int category, int itemId, Context context) {
        if (favorites == null) {
            reload(context);
        }
        String key = keyOf(category, itemId);
        context.getSharedPreferences("FavoritePreferences", 0).edit().remove(key).apply();
        favorites.remove(key);
    }
}
