// Stand-in for Brigadier's input reader (com.mojang.brigadier), written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over one command line; argument types read their word from it. */
public class StringReader {
	private final String string;
	private int cursor;

	public StringReader(String string, int cursor) {
		this.string = string;
		this.cursor = cursor;
	}

	public int getCursor() { return cursor; }
	public boolean canRead() { return cursor < string.length(); }
	public char peek() { return string.charAt(cursor); }

	/** Reads up to the next space or the end of the line. */
	public String readWord() {
		int start = cursor;
		while (canRead() && peek() != ' ') cursor++;
		return string.substring(start, cursor);
	}

	/** Reads the characters Brigadier allows in an unquoted word: 0-9 A-Z a-z _ - . + */
	public String readUnquotedString() {
		int start = cursor;
		while (canRead() && (peek() >= '0' && peek() <= '9' || peek() >= 'A' && peek() <= 'Z' || peek() >= 'a' && peek() <= 'z'
				|| "_-.+".indexOf(peek()) >= 0)) cursor++;
		return string.substring(start, cursor);
	}

	/** Reads everything left on the line, spaces included. */
	public String readRemaining() {
		String s = string.substring(cursor);
		cursor = string.length();
		return s;
	}

	public int readInt() throws CommandSyntaxException {
		String s = readNumber("integer");
		try { return Integer.parseInt(s); }
		catch (NumberFormatException e) { throw new CommandSyntaxException("Invalid integer '" + s + "'"); }
	}

	public double readDouble() throws CommandSyntaxException {
		String s = readNumber("double");
		try { return Double.parseDouble(s); }
		catch (NumberFormatException e) { throw new CommandSyntaxException("Invalid double '" + s + "'"); }
	}

	private String readNumber(String kind) throws CommandSyntaxException {
		int start = cursor;
		while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) cursor++;
		if (cursor == start) throw new CommandSyntaxException("Expected " + kind);
		return string.substring(start, cursor);
	}
}
