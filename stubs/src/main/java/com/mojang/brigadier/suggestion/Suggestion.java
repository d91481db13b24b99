// Stand-in for Brigadier's suggestion (com.mojang.brigadier.suggestion), written from the mod's callers.
package com.mojang.brigadier.suggestion;

/** One word offered for the partial last word of a line. */
public final class Suggestion {
	private final String text;

	public Suggestion(String text) { this.text = text; }

	public String getText() { return text; }
}
