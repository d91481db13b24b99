// Stand-in for Brigadier's suggestion list (com.mojang.brigadier.suggestion), written from the mod's callers.
package com.mojang.brigadier.suggestion;

import java.util.List;

public final class Suggestions {
	private final List<Suggestion> list;

	public Suggestions(List<Suggestion> list) { this.list = List.copyOf(list); }

	public List<Suggestion> getList() { return list; }
}
