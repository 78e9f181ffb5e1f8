/*
 * Checks that DataStore writes its entries under a StoreConfig directory, that a second store with
 * the same name and directory reads them back, and that the small bucket limits both its key count
 * and each value's length. InlineScheduler runs every scheduled task on the caller's thread and
 * rethrows any failure as a RuntimeException, so a failing task fails the test.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

import app.config.StoreConfig;
import app.tasks.TaskScheduler;

public class DataStoreTest {

    // Runs each flush at once, so the test sees the file as soon as put returns.
    private static class InlineScheduler extends TaskScheduler {
        @Override
        public void schedule(Callable task) {
            try {
                task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void savedEntriesAreLoadedByTheNextStore() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        StoreConfig config = new StoreConfig(dir);

        DataStore store = DataStore.create("keys", config, new InlineScheduler());
        assertTrue(store.putEntry("language", "Polski"));
        // the same value again changes nothing
        assertFalse(store.putEntry("language", "Polski"));

        // Only the name and directory are shared with the first store, so the value can only come
        // from what the first store wrote.
        DataStore reopened = DataStore.create("keys", config, new InlineScheduler());
        assertEquals("Polski", reopened.getSmallEntries().get("language"));
        assertTrue(reopened.getLargeEntries().isEmpty());
    }

    @Test
    public void smallBucketTakesAtMost64KeysAndCutsLongValues() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        DataStore store = DataStore.create("keys", new StoreConfig(dir), new InlineScheduler());
        for (int i = 0; i < 64; i++) {
            assertTrue(store.putEntry("k" + i, "v"));
        }
        // Sixty-four distinct keys fill the bucket, so a 65th new key is refused with false.
        assertFalse(store.putEntry("one more", "v"));
        // an existing key still takes a new value
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            longValue.append('x');
        }
        assertTrue(store.putEntry("k0", longValue.toString()));
        // The 2000-character value is accepted, but it is kept at 1024 characters.
        assertEquals(1024, ((String) store.getSmallEntries().get("k0")).length());
    }
}
