package app.storage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * String entries held with limits: at most maxEntries keys, each key and value cut to maxLength
 * characters.
 */
class EntryMap {
    private final int maxEntries;
    private final int maxLength;
    private final Map<String, String> entries = new HashMap<>();

    EntryMap(int maxEntries, int maxLength) {
        this.maxEntries = maxEntries;
        this.maxLength = maxLength;
    }

    private String cut(String text) {
        return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    /**
     * Returns false, changing nothing, for a null key, an unchanged value or a new key beyond
     * maxEntries.
     */
    synchronized boolean put(String key, String value) {
        if (key == null) {
            return false;
        }
        // Keys equal after trimming and cutting share one entry; with maxLength 3, " abcd" and
        // "abcx" both become "abc".
        key = cut(key.trim());
        value = cut(value);
        if (entries.containsKey(key)) {
            String old = entries.get(key);
            if (old == null ? value == null : old.equals(value)) {
                return false;
            }
        } else if (entries.size() >= maxEntries) {
            return false;
        }
        entries.put(key, value);
        return true;
    }

    synchronized void load(Map<String, String> stored) {
        entries.clear();
        for (Map.Entry<String, String> entry : stored.entrySet()) {
            // Stored data gets the same trimming, cutting and limit; past maxEntries, which keys
            // survive follows the map's iteration order.
            put(entry.getKey(), entry.getValue());
        }
    }

    synchronized Map<String, String> toMap() {
        return Collections.unmodifiableMap(new HashMap<>(entries));
    }
}
