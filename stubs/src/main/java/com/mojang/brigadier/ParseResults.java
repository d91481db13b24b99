// Stand-in for Brigadier's parse result (com.mojang.brigadier), written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Map;

/** A parsed line: the command to run (or the error) and the places where tab completion may offer words. */
public final class ParseResults<S> {
	/** Children of node may complete the input from start on; args are those typed before start. */
	record Point<S>(CommandNode<S> node, Map<String, Object> args, int start) {}

	final String input;
	final S source;
	final CommandContext<S> context;
	final Command<S> command;
	final CommandSyntaxException error;
	final List<Point<S>> points;

	ParseResults(String input, S source, CommandContext<S> context, Command<S> command, CommandSyntaxException error,
			List<Point<S>> points) {
		this.input = input;
		this.source = source;
		this.context = context;
		this.command = command;
		this.error = error;
		this.points = points;
	}
}
