/*
 * Cache that indexes its nodes by key in a HashMap and builds them with the inherited createNode.
 * put never replaces an existing key: it returns the value already stored. remove calls the
 * superclass first, while the node is still in the map, then drops the key.
 */
package app.formula.cache;

import java.util.HashMap;
import java.util.Map;

public class KeyedCache extends AbstractCache {
    private final HashMap entries = new HashMap();

    public boolean contains(Object obj) {
        return entries.containsKey(obj);
    }

    @Override
    protected CacheNode getNode(Object obj) {
        return (CacheNode) entries.get(obj);
    }

    @Override
    public Object put(Object obj1, Object obj2) {
        CacheNode node = getNode(obj1);
        if (node != null) {
            return node.value;
        } else {
            entries.put(obj1, createNode(obj1, obj2));
            return null;
        }
    }

    @Override
    public Object remove(Object obj) {
        Object result = super.remove(obj);
        entries.remove(obj);
        return result;
    }

    /**
     * Returns the entry held by the key's node, or null when the key is absent.
     */
    public Map.Entry getEntry(Object key) {
        if (contains(key)) {
            return ((CacheNode) entries.get(key)).entry;
        }
        return null;
    }
}
