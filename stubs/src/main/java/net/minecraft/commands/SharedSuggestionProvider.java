// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** suggest: the candidates that start with what was typed. */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder b) {
        String typed = b.getRemaining().toLowerCase(java.util.Locale.ROOT);
        for (String c : candidates) if (c.toLowerCase(java.util.Locale.ROOT).startsWith(typed)) b.suggest(c);
        return b.buildFuture();
    }
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder b) { // suggest(Stream)
        return m_82970_(candidates::iterator, b);
    }
}
