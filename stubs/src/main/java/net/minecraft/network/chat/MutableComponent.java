// Stand-in for the game's chat component API (net.minecraft.network.chat), written from the mod's callers.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

// A component that can take siblings and a style; made through Component.literal/empty
public class MutableComponent implements Component {
	private final String text;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.EMPTY;

	MutableComponent(String text) {
		this.text = text;
	}

	@Override
	public String text() {
		return text;
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}

	public MutableComponent append(Component c) {
		siblings.add(c);
		return this;
	}

	public MutableComponent setStyle(Style s) {
		style = s;
		return this;
	}

	public MutableComponent withStyle(ChatFormatting f) {
		return setStyle(style.applyFormat(f));
	}
}
