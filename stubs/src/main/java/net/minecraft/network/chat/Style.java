// Stand-in for the game's chat component API (net.minecraft.network.chat), written from the mod's callers.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

// Immutable look and behaviour of a component; color is null when unset
public record Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined,
		boolean strikethrough, boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
	public static final Style EMPTY = new Style(null, false, false, false, false, false, null, null);

	public Style withColor(ChatFormatting c) {
		return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
	}

	public Style withBold(boolean b) {
		return new Style(color, b, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
	}

	public Style withItalic(boolean b) {
		return new Style(color, bold, b, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
	}

	public Style withUnderlined(boolean b) {
		return new Style(color, bold, italic, b, strikethrough, obfuscated, clickEvent, hoverEvent);
	}

	public Style withStrikethrough(boolean b) {
		return new Style(color, bold, italic, underlined, b, obfuscated, clickEvent, hoverEvent);
	}

	public Style withObfuscated(boolean b) {
		return new Style(color, bold, italic, underlined, strikethrough, b, clickEvent, hoverEvent);
	}

	public Style withClickEvent(ClickEvent e) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent);
	}

	public Style withHoverEvent(HoverEvent e) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e);
	}

	// A colour sets the colour and keeps the rest, a format turns itself on, RESET clears everything
	public Style applyFormat(ChatFormatting f) {
		return switch (f) {
			case OBFUSCATED -> withObfuscated(true);
			case BOLD -> withBold(true);
			case STRIKETHROUGH -> withStrikethrough(true);
			case UNDERLINE -> withUnderlined(true);
			case ITALIC -> withItalic(true);
			case RESET -> EMPTY;
			default -> withColor(f);
		};
	}
}
