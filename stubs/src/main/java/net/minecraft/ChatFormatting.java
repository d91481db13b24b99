// Stand-in for the game's chat component API (net.minecraft.ChatFormatting), written from the mod's callers.
package net.minecraft;

public enum ChatFormatting {
	BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'),
	GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
	LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
	OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

	private final char code;

	ChatFormatting(char code) {
		this.code = code;
	}

	// The 16 colours come first, codes 0-9 and a-f
	public boolean isColor() {
		return ordinal() < 16;
	}

	// The formatting for a code letter, either case; null when there is none
	public static ChatFormatting getByCode(char c) {
		char l = Character.toLowerCase(c);
		for (ChatFormatting f : values()) if (f.code == l) return f;
		return null;
	}
}
