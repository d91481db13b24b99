// Stand-in for Brigadier's literal builder (com.mojang.brigadier.builder), written from the mod's callers.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.CommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
	private final String literal;

	protected LiteralArgumentBuilder(String literal) { this.literal = literal; }

	public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

	@Override protected LiteralArgumentBuilder<S> getThis() { return this; }

	/**
	 * Gives a plain CommandNode; Brigadier returns a LiteralCommandNode.
	 */
	@Override public CommandNode<S> build() { return build(literal, null, null); }
}
