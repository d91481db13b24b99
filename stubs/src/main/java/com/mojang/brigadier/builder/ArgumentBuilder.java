// Stand-in for Brigadier's node builders (com.mojang.brigadier.builder), written from the mod's callers.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandNode;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** T is the concrete builder type, so then/executes/requires chains keep it. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
	private Command<S> command;
	private Predicate<S> requirement = s -> true;

	protected abstract T getThis();

	public abstract CommandNode<S> build();

	public T then(ArgumentBuilder<S, ?> child) {
		children.add(child);
		return getThis();
	}

	public T executes(Command<S> command) {
		this.command = command;
		return getThis();
	}

	public T requires(Predicate<S> requirement) {
		this.requirement = requirement;
		return getThis();
	}

	protected CommandNode<S> build(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions) {
		CommandNode<S> node = new CommandNode<>(name, type, command, requirement, suggestions);
		// Children are built with the parent, so later changes to a child builder still count;
		// Brigadier builds each child inside then().
		for (ArgumentBuilder<S, ?> c : children) node.addChild(c.build());
		return node;
	}
}
