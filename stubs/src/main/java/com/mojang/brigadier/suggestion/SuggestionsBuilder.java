// Stand-in for Brigadier's suggestions builder (com.mojang.brigadier.suggestion), written from the mod's callers.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Collects the candidates that start with what was typed from start on (ignoring case). */
public class SuggestionsBuilder {
	private final String remaining;
	private final List<Suggestion> result = new ArrayList<>();

	public SuggestionsBuilder(String input, int start) {
		this.remaining = input.substring(start);
	}

	public SuggestionsBuilder suggest(String text) {
		if (text.toLowerCase(Locale.ROOT).startsWith(remaining.toLowerCase(Locale.ROOT))) result.add(new Suggestion(text));
		return this;
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(new Suggestions(result));
	}
}
