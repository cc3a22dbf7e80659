/*
 * Returns up to five words that start with the typed text, using a word list for each language.
 * Each list is read lazily from the assets and cached in a map keyed by the language string.
 * suggest scans the list linearly in file order, so the file's order decides the ranking. close
 * empties the cache, and the next suggest for a language reads its file again.
 */
package suggestion;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Looks words up in the app's dictionaries: assets/dictionaries/LANGUAGE.txt, one word a line,
 * most common first. A dictionary is read the first time its language is asked for.
 */
public class SuggestionEngine {
    private static final int MAX_SUGGESTIONS = 5;

    private final Context context;
    private final Map<String, List<String>> dictionaries = new HashMap<>();

    public SuggestionEngine(Context context) {
        this.context = context;
    }

    /**
     * The words of the language's dictionary that begin with the typed text, ignoring case, most
     * common first.
     */
    public ArrayList<String> suggest(String typed, String language) {
        // Both sides are lowercased with the root locale, so matching does not depend on the
        // device locale. An empty typed string matches every word and returns the first five.
        String prefix = typed.toLowerCase(Locale.ROOT);
        ArrayList<String> found = new ArrayList<>();
        for (String word : dictionary(language)) {
            if (word.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                found.add(word);
                // Stops at the fifth match. With English, MainActivityTest expects exactly five
                // words for "th".
                if (found.size() == MAX_SUGGESTIONS) {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Synchronized, so two lookups cannot load the same file at once or read the map while close
     * clears it.
     */
    private synchronized List<String> dictionary(String language) {
        List<String> words = dictionaries.get(language);
        if (words == null) {
            words = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("dictionaries/" + language + ".txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Empty lines are skipped; all other lines are kept exactly as read, with no
                    // trimming.
                    if (!line.isEmpty()) {
                        words.add(line);
                    }
                }
            } catch (IOException e) {
                // A missing or unreadable file is rethrown unchecked before put is reached, so
                // nothing is cached and the next call reads the file again.
                throw new UncheckedIOException(e);
            }
            dictionaries.put(language, words);
        }
        return words;
    }

    /**
     * Drops the dictionaries read so far.
     */
    public synchronized void close() {
        dictionaries.clear();
    }
}
