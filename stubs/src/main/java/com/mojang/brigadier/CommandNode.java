// Stand-in for Brigadier's command tree node (com.mojang.brigadier), written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/** One word of a command: a literal (type == null) or a typed argument. Built by the argument builders. */
public final class CommandNode<S> {
	final String name;
	final ArgumentType<?> type;
	final Predicate<S> requirement;
	final SuggestionProvider<S> suggestions;
	Command<S> command;
	private final List<CommandNode<S>> children = new ArrayList<>();

	public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
			SuggestionProvider<S> suggestions) {
		this.name = name;
		this.type = type;
		this.command = command;
		this.requirement = requirement;
		this.suggestions = suggestions;
	}

	/** Adds a child; a child with the same name and kind is merged (its command replaced, children added). */
	public void addChild(CommandNode<S> node) {
		for (CommandNode<S> c : children) {
			if (c.name.equals(node.name) && (c.type == null) == (node.type == null)) {
				if (node.command != null) c.command = node.command;
				node.children.forEach(c::addChild);
				return;
			}
		}
		children.add(node);
	}

	/** Children in the order they are tried: literals first, then arguments in registration order. */
	List<CommandNode<S>> ordered() {
		List<CommandNode<S>> out = new ArrayList<>();
		for (CommandNode<S> c : children) if (c.type == null) out.add(c);
		for (CommandNode<S> c : children) if (c.type != null) out.add(c);
		return out;
	}

	/** The argument's value, TRUE for a matching literal, or null when a literal does not match. */
	Object parse(StringReader reader) throws CommandSyntaxException {
		if (type != null) return type.parse(reader);
		return reader.readWord().equals(name) ? Boolean.TRUE : null;
	}

	CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder b) throws CommandSyntaxException {
		if (type == null) return b.suggest(name).buildFuture();
		return suggestions != null ? suggestions.getSuggestions(ctx, b) : type.listSuggestions(ctx, b);
	}
}
