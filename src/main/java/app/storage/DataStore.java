/*
 * Holds string entries in two in-memory buckets, small and large, each an EntryMap with its own
 * limits, and writes a bucket out through the Serializer after it changes. A put changes the map
 * under the bucket's lock, marks the reference dirty, and schedules one flush task; later puts
 * before that task runs do not schedule another. The task clears the pending slot, copies the map
 * and clears the mark under the lock, and saves the copy outside it. create loads both buckets
 * from stored data and records the index key.
 */
package app.storage;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import app.tasks.TaskScheduler;
import app.config.StoreConfig;

public class DataStore {
    private final Serializer persister;
    private final TaskScheduler scheduler;

    private final Bucket smallBucket = new Bucket(false);
    private final Bucket largeBucket = new Bucket(true);
    private final String name;
    /**
     * Holds the index key once create sets it; the mark is left false.
     */
    private final AtomicMarkableReference indexRef = new AtomicMarkableReference(null, false);


    public DataStore(String name, StoreConfig config, TaskScheduler scheduler) {
        this.name = name;
        this.persister = new Serializer(config);
        this.scheduler = scheduler;
    }

    public static DataStore create(String name, StoreConfig config, TaskScheduler scheduler) {
        Serializer serializer = new Serializer(config);
        DataStore store = new DataStore(name, config , scheduler);

        // Each bucket starts with an empty EntryMap from its constructor, which is then filled
        // from the key the serializer derives for the name and bucket size.
        EntryMap smallData = (EntryMap) store.smallBucket.data.getReference();
        smallData.load(serializer.dataKey(name, false));

        EntryMap largeData = (EntryMap) store.largeBucket.data.getReference();
        largeData.load(serializer.dataKey(name, true));
        store.indexRef.set(serializer.indexKey(name), false);

        return store;
    }
    public static String keyFor(String name, StoreConfig config) {
        return new Serializer(config).indexKey(name);
    }
    public Map getSmallEntries() {
        return smallBucket.snapshot();
    }

    public Map getLargeEntries() {
        return largeBucket.snapshot();
    }

    public boolean putEntry(String key, String value) {
        return smallBucket.put(key, value);
    }

    private class Bucket {
        private final AtomicReference pendingData = new AtomicReference(null);
        private final boolean large;
        // the mark flags changes that have not been saved yet
        final AtomicMarkableReference data;

        public Bucket(boolean large) {
            this.large = large;
            // EntryMap is built with 64 and a second limit of 64 * 128 = 8192 for the large bucket
            // or 64 * 16 = 1024 for the small one.
            EntryMap map = new EntryMap(64, large ? 64 * 128 : 64 * 16);
            data = new AtomicMarkableReference(map, false);
        }

        private Void clearAndFlush() {
            // The slot is cleared before flushing, so a put arriving during the save schedules a
            // new task and its change is saved too.
            pendingData.set(null);
            flushPending();
            return null;
        }

        private void flushPending() {
            final Map map;

            synchronized (this) {
                if (data.isMarked()) {
                    EntryMap currentMap = (EntryMap) data.getReference();
                    map = currentMap.toMap();
                    data.set(currentMap, false);
                } else {
                    map = null;
                }
            }
            if (map != null) {
                persister.save(name, map, large);
            }
        }

        private void scheduleFlush() {
            final Bucket bucket = this;
            Callable callable = () -> bucket.clearAndFlush();
            // compareAndSet lets only the first caller since the last flush began schedule a task.
            if (this.pendingData.compareAndSet(null, callable)) {
                scheduler.schedule(callable);
            }
        }

        public Map snapshot() {
            return ((EntryMap) data.getReference()).toMap();
        }

        public boolean put(String key, String value) {
            boolean success = false;
            synchronized (this) {
                EntryMap currentMap = (EntryMap) data.getReference();
                success = currentMap.put(key, value);
                if (!success) {
                    return false;
                }
                data.set(currentMap, true);
            }
            scheduleFlush();
            return true;
        }

    }
}
