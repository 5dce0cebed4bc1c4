/* Stand-in for Minecraft's CommandSource (class_2172): matching suggestions. */
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    /** suggestMatching: candidates that start with the typed text, or whose path after ':' or a '_' word does. */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            String c = candidate.toLowerCase(Locale.ROOT);
            if (c.startsWith(typed) || c.contains(":" + typed) || c.contains("_" + typed)) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }
}
