package cc.elmeria;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

// Chat helpers: &-colour codes, clickable text, and durations
public final class Text {
	private Text() {}

	private static final Pattern PART = Pattern.compile("(\\d+)([dhms])");

	/**
	 * Turns &-codes into styled text. Each run of text becomes a literal sibling with the style built
	 * so far. A colour code clears bold and the other formats, as in the game, and &r clears all.
	 * An & that is not followed by a known code stays as text.
	 */
	public static Component colorize(String s) {
		MutableComponent out = Component.empty();
		StringBuilder run = new StringBuilder();
		Style style = Style.EMPTY;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			ChatFormatting f = c == '&' && i + 1 < s.length() ? ChatFormatting.getByCode(s.charAt(i + 1)) : null;
			if (f == null) {
				run.append(c);
				continue;
			}
			if (run.length() > 0) {
				out.append(Component.literal(run.toString()).setStyle(style));
				run.setLength(0);
			}
			style = f.isColor() ? Style.EMPTY.withColor(f) : style.applyFormat(f);
			i++;
		}
		if (run.length() > 0) out.append(Component.literal(run.toString()).setStyle(style));
		return out;
	}

	// Whole seconds as "1d 2h 5m 3s", zero parts left out; "0s" under a second
	public static String duration(long ms) {
		long s = ms / 1000;
		if (s <= 0) return "0s";
		long[] n = {s / 86400, s / 3600 % 24, s / 60 % 60, s % 60};
		String[] unit = {"d", "h", "m", "s"};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			if (n[i] > 0) sb.append(sb.length() > 0 ? " " : "").append(n[i]).append(unit[i]);
		}
		return sb.toString();
	}

	// Reads "1d2h30m", "45s" and the like into milliseconds; 0 for anything it cannot read
	public static long parseDuration(String s) {
		if (s == null) return 0;
		String t = s.trim().toLowerCase(Locale.ROOT);
		Matcher m = PART.matcher(t);
		long total = 0;
		int end = 0;
		try {
			while (m.lookingAt()) {
				long unit = switch (m.group(2)) {
					case "d" -> 86_400_000L;
					case "h" -> 3_600_000L;
					case "m" -> 60_000L;
					default -> 1000L;
				};
				total = Math.addExact(total, Math.multiplyExact(Long.parseLong(m.group(1)), unit));
				end = m.end();
				m.region(end, t.length());
			}
		} catch (ArithmeticException | NumberFormatException e) {
			// Too large to hold
			return 0;
		}
		// Leftover text, or no parts at all, makes the whole thing unreadable.
		return end == t.length() && end > 0 ? total : 0;
	}

	// A header line: the title between two struck-through grey bars
	public static Component head(String title) {
		return colorize("&8&m-----&r &6" + title + " &8&m-----");
	}

	// Clicking runs the command
	public static Component run(String label, ChatFormatting color, String command, String hover) {
		return clickable(label, color, new ClickEvent.RunCommand(command), hover);
	}

	// Clicking puts the command into the chat box
	public static Component suggest(String label, ChatFormatting color, String command, String hover) {
		return clickable(label, color, new ClickEvent.SuggestCommand(command), hover);
	}

	// Clicking opens the URL
	public static Component link(String label, String url, String hover) {
		return clickable(label, ChatFormatting.AQUA, new ClickEvent.OpenUrl(URI.create(url)), hover);
	}

	private static Component clickable(String label, ChatFormatting color, ClickEvent click, String hover) {
		return Component.literal(label).setStyle(Style.EMPTY.withColor(color).withClickEvent(click)
				.withHoverEvent(new HoverEvent.ShowText(colorize(hover))));
	}
}
