package app.formula.cache;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Base of the key-value caches: each stored value sits in a node with its map entry, and a
 * subclass keeps the nodes and finds them by key.
 */
public abstract class AbstractCache {

    protected static class CacheNode {
        Object value;
        Map.Entry entry;

        CacheNode(Object key, Object value) {
            this.value = value;
            this.entry = new AbstractMap.SimpleEntry(key, value);
        }
    }

    protected abstract CacheNode getNode(Object key);

    public abstract Object put(Object key, Object value);

    protected CacheNode createNode(Object key, Object value) {
        return new CacheNode(key, value);
    }

    /**
     * Returns the value stored under the key, or null; the subclass drops the node itself.
     */
    public Object remove(Object key) {
        CacheNode node = getNode(key);
        return node != null ? node.value : null;
    }
}
