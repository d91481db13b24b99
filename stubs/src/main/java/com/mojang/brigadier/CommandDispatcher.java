// Stand-in for Brigadier's dispatcher (com.mojang.brigadier), written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the command tree and runs typed lines (without the leading '/'). Words are separated by
 * single spaces; literals match exactly (case-sensitive). Nodes whose requirement fails are invisible.
 */
public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

	/** How far one way through the tree got: the last node matched and its end, or why it stopped. */
	private record Match<S>(CommandNode<S> node, Map<String, Object> args, int end, CommandSyntaxException error) {}

	public void register(LiteralArgumentBuilder<S> command) {
		root.addChild(command.build());
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		ParseResults<S> p = parse(input, source);
		if (p.error != null) throw p.error;
		if (p.command == null) throw new CommandSyntaxException("Unknown or incomplete command");
		return p.command.run(p.context);
	}

	public ParseResults<S> parse(String input, S source) {
		List<ParseResults.Point<S>> points = new ArrayList<>();
		Match<S> m = walk(root, input, 0, source, new LinkedHashMap<>(), points);
		return new ParseResults<>(input, source, new CommandContext<>(source, m.args()), m.node().command, m.error(), points);
	}

	/** Tries every way on from node (matched up to end), literals first; keeps the first complete command, else the furthest. */
	private Match<S> walk(CommandNode<S> node, String input, int end, S source, Map<String, Object> args,
			List<ParseResults.Point<S>> points) {
		if (end == input.length() && node != root) return new Match<>(node, args, end, null);
		int start = node == root ? 0 : end + 1;
		points.add(new ParseResults.Point<>(node, args, start));
		Match<S> best = null;
		CommandSyntaxException argError = null;
		for (CommandNode<S> child : node.ordered()) {
			if (!child.requirement.test(source)) continue;
			StringReader r = new StringReader(input, start);
			Object value;
			try {
				value = child.parse(r);
			} catch (CommandSyntaxException e) {
				if (argError == null) argError = e;
				continue;
			}
			if (value == null || r.getCursor() == start) continue;
			if (r.canRead() && r.peek() != ' ') {
				if (argError == null) argError = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
				continue;
			}
			Map<String, Object> next = args;
			if (child.type != null) {
				next = new LinkedHashMap<>(args);
				next.put(child.name, value);
			}
			Match<S> m = walk(child, input, r.getCursor(), source, next, points);
			if (best == null || rank(m) > rank(best)) best = m;
		}
		if (best != null) return best;
		if (argError == null) argError = new CommandSyntaxException(node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
		return new Match<>(node, args, end, argError);
	}

	private static int rank(Match<?> m) {
		return m.error() == null && m.node().command != null ? Integer.MAX_VALUE : m.end();
	}

	/** Words that may replace the last partial word of the line: literals and argument suggestions of the nodes reached. */
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		Set<String> texts = new LinkedHashSet<>();
		for (ParseResults.Point<S> pt : parse.points) {
			CommandContext<S> ctx = new CommandContext<>(parse.source, pt.args());
			for (CommandNode<S> child : pt.node().ordered()) {
				if (!child.requirement.test(parse.source)) continue;
				try {
					for (Suggestion s : child.listSuggestions(ctx, new SuggestionsBuilder(parse.input, pt.start())).join().getList())
						texts.add(s.getText());
				} catch (CommandSyntaxException | RuntimeException e) {
					// a failing provider just offers nothing
				}
			}
		}
		List<Suggestion> list = new ArrayList<>();
		texts.stream().sorted(String.CASE_INSENSITIVE_ORDER).forEach(t -> list.add(new Suggestion(t)));
		return CompletableFuture.completedFuture(new Suggestions(list));
	}
}
