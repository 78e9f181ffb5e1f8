package u2;

import android.util.Log;

/**
 * Writes the scheduler's messages to the Android log.
 */
public class Logger {
    // Android log tags may hold at most 23 characters.
    private static final int MAX_TAG_LENGTH = 23;
    private static final Logger instance = new Logger();

    public static String createTag(String name) {
        return name.length() <= MAX_TAG_LENGTH ? name : name.substring(0, MAX_TAG_LENGTH);
    }

    public static Logger get() {
        return instance;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
