// Stand-in for the game's chat component API (net.minecraft.network.chat), written from the mod's callers.
package net.minecraft.network.chat;

import java.util.List;

// A piece of chat text with a style, followed by its siblings
public interface Component {
	// Host accessor: this part's own text, without the siblings
	String text();

	Style getStyle();

	List<Component> getSiblings();

	static MutableComponent literal(String text) {
		return new MutableComponent(text);
	}

	static MutableComponent empty() {
		return new MutableComponent("");
	}

	// The plain text of this part and its siblings
	default String getString() {
		StringBuilder sb = new StringBuilder(text());
		for (Component c : getSiblings()) sb.append(c.getString());
		return sb.toString();
	}

	// Host helper: the plain text, each clickable part followed by " {command or URL}", e.g. "[Back] {/back}"
	default String display() {
		StringBuilder sb = new StringBuilder(text());
		for (Component c : getSiblings()) sb.append(c.display());
		ClickEvent e = getStyle().clickEvent();
		if (e instanceof ClickEvent.RunCommand r) sb.append(" {").append(r.command()).append('}');
		else if (e instanceof ClickEvent.SuggestCommand s) sb.append(" {").append(s.command()).append('}');
		else if (e instanceof ClickEvent.OpenUrl u) sb.append(" {").append(u.uri()).append('}');
		return sb.toString();
	}
}
