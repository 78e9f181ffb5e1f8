package app.storage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.config.StoreConfig;

/**
 * Saves a store's buckets as JSON files in the configured folder: NAME.json for the small bucket,
 * NAME.large.json for the large one.
 */
class Serializer {
    private final StoreConfig config;
    private final Gson gson = new Gson();

    Serializer(StoreConfig config) {
        this.config = config;
    }

    private File fileOf(String name, boolean large) {
        return new File(config.getDirectory(), name + (large ? ".large.json" : ".json"));
    }

    /**
     * The path that names the store in its folder.
     */
    String indexKey(String name) {
        return new File(config.getDirectory(), name).getPath();
    }

    /**
     * The entries saved for one bucket; none when nothing was saved or the file can't be read.
     */
    Map<String, String> dataKey(String name, boolean large) {
        File file = fileOf(name, large);
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                // Gson throws unchecked exceptions on malformed JSON, caught below, and gives null
                // for an empty file; both end in an empty map.
                Map<String, String> map = gson.fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
                if (map != null) {
                    return map;
                }
            } catch (IOException | RuntimeException ignore) {
            }
        }
        return new HashMap<>();
    }

    void save(String name, Map map, boolean large) {
        File file = fileOf(name, large);
        // The mkdirs result is ignored; if the folder can't be made, opening the file throws and
        // the save is dropped.
        file.getParentFile().mkdirs();
        // Opening truncates the old file; an IOException is swallowed, so save returns normally
        // even when nothing was written.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(map, writer);
        } catch (IOException ignore) {
        }
    }
}
