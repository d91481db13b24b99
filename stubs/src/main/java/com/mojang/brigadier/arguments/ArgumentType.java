// Stand-in for Brigadier's argument type (com.mojang.brigadier.arguments), written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public interface ArgumentType<T> {
	/** Reads the value at the reader's cursor, leaving the cursor after it. */
	T parse(StringReader reader) throws CommandSyntaxException;

	/** Suggestions used when the argument has no suggests(..) provider; none by default. */
	default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
		return builder.buildFuture();
	}
}
