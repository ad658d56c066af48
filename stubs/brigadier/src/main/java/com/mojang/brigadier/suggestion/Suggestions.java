/* Stand-in for Brigadier's Suggestions: a list of completions. */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    /** All completions of the inputs, each text once, in order. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        // Keeps first-seen order and drops repeated texts; Brigadier's merge of several inputs
        // sorts the suggestions ignoring case instead.
        Map<String, Suggestion> merged = new LinkedHashMap<>();
        input.forEach(suggestions -> suggestions.list.forEach(s -> merged.putIfAbsent(s.getText(), s)));
        return new Suggestions(new ArrayList<>(merged.values()));
    }
}
