// Stand-in for the Bukkit API (not the real one).
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    private StringUtil() {
    }

    // Adds each original that starts with the token, ignoring case.
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        // No null checks, unlike Bukkit, which throws IllegalArgumentException.
        for (String original : originals) {
            if (original.regionMatches(true, 0, token, 0, token.length())) {
                collection.add(original);
            }
        }
        return collection;
    }
}
