package app.language;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.Category;
import i18n.Messages;

/**
 * The languages that the app offers and the loading of their texts.
 *
 * The texts are written in Polish, which needs no file. Each other language is one UTF-8 asset,
 * languages/NAME.txt, NAME being the language's name in that language (as
 * Locale.getDisplayLanguage() gives it on a device set to it). Each line holds a Polish text, a tab
 * and its translation; "\n" stands for a line break and lines starting with '#' are skipped.
 */
public class ChoiceLists {

    public static final String POLISH = "Polski";
    static final String FOLDER = "languages";

    // Polish first, then the languages found in the assets by load.
    private static final List<String> languages = new ArrayList<>();

    static {
        // Polish is listed from class load, so getLanguages and isSupportedLanguage answer before
        // any load.
        languages.add(POLISH);
    }

    /**
     * Every product shares the same texts, so neither argument changes what load reads.
     */
    public ChoiceLists(Context context, Category product) {
    }

    /**
     * The language names offered; with the system choice, its translated name comes first.
     */
    public static String[] getLanguages(boolean withSystemChoice) {
        List<String> list = new ArrayList<>();
        if (withSystemChoice) {
            list.add(Messages.translate("<Systemowy>"));
        }
        // The list is copied under the lock, since load may clear and refill it on another thread.
        synchronized (languages) {
            list.addAll(languages);
        }
        return list.toArray(new String[0]);
    }

    public static boolean isSupportedLanguage(String language) {
        return findLanguage(language) != null;
    }

    private static String findLanguage(String language) {
        synchronized (languages) {
            for (String name : languages) {
                // Case is ignored, but the stored spelling is returned and used as the asset file
                // name; null matches nothing.
                if (name.equalsIgnoreCase(language)) {
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * Lists the languages in the assets and hands the texts of the given one to Messages; Polish
     * or a language without texts gives the Polish texts.
     */
    public void load(AssetManager assets, String language) {
        String[] files = null;
        try {
            // If the folder can't be listed, only Polish is offered and its texts are used.
            files = assets.list(FOLDER);
        } catch (IOException ignore) {
        }
        synchronized (languages) {
            // Cleared and refilled under one lock, so readers never see the list without Polish.
            languages.clear();
            languages.add(POLISH);
            if (files != null) {
                for (String file : files) {
                    if (file.endsWith(".txt")) {
                        languages.add(file.substring(0, file.length() - 4));
                    }
                }
            }
        }

        Map<String, String> texts = new HashMap<>();
        // Looked up after the rebuild, so only a language whose file is listed now gets texts.
        String name = findLanguage(language);
        if (name != null && !name.equals(POLISH)) {
            try (InputStream in = assets.open(FOLDER + "/" + name + ".txt")) {
                texts = readTexts(in);
            } catch (IOException ignore) {
            }
        }
        // Always called: Polish, an unknown name or an unreadable file hands Messages an empty
        // map.
        Messages.setTexts(texts);
    }

    static Map<String, String> readTexts(InputStream in) throws IOException {
        Map<String, String> texts = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            int tab = line.indexOf('\t');
            // Only the first tab splits, so a translation may contain tabs; a repeated Polish text
            // keeps its last translation.
            if (line.startsWith("#") || tab < 0) {
                continue;
            }
            texts.put(line.substring(0, tab).replace("\\n", "\n"), line.substring(tab + 1).replace("\\n", "\n"));
        }
        return texts;
    }
}
