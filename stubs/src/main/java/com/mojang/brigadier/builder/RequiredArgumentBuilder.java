// Stand-in for Brigadier's argument builder (com.mojang.brigadier.builder), written from the mod's callers.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.CommandNode;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
	private final String name;
	private final ArgumentType<T> type;
	private SuggestionProvider<S> suggestions;

	protected RequiredArgumentBuilder(String name, ArgumentType<T> type) {
		this.name = name;
		this.type = type;
	}

	public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
		return new RequiredArgumentBuilder<>(name, type);
	}

	/** Replaces the argument type's own suggestions. */
	public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
		this.suggestions = provider;
		return this;
	}

	@Override protected RequiredArgumentBuilder<S, T> getThis() { return this; }

	/**
	 * Gives a plain CommandNode; Brigadier returns an ArgumentCommandNode.
	 */
	@Override public CommandNode<S> build() { return build(name, type, suggestions); }
}
