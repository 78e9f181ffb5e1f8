package app.config;

import java.io.File;

/**
 * Where a DataStore keeps its files.
 */
public class StoreConfig {
    private final File directory;

    /**
     * The directory is kept as given; nothing here checks it.
     */
    public StoreConfig(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }
}
