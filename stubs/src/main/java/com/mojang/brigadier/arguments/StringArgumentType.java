// Stand-in for Brigadier's string arguments (com.mojang.brigadier.arguments), written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
	private final boolean greedy;

	private StringArgumentType(boolean greedy) { this.greedy = greedy; }

	/** One unquoted word: 0-9 A-Z a-z _ - . + */
	public static StringArgumentType word() { return new StringArgumentType(false); }

	/** The rest of the line, spaces included. */
	public static StringArgumentType greedyString() { return new StringArgumentType(true); }

	public static String getString(CommandContext<?> context, String name) {
		return context.getArgument(name, String.class);
	}

	@Override
	public String parse(StringReader reader) {
		return greedy ? reader.readRemaining() : reader.readUnquotedString();
	}
}
