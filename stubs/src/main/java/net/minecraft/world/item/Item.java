// Stand-in for the game's item type: a name, a stack size and a durability (0 = not damageable).
// Items are looked up by name; an unknown name makes a plain stackable item.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public record Item(String name, int maxStackSize, int maxDamage) {
	private static final Map<String, Item> BY_NAME = new ConcurrentHashMap<>();

	public Item {
		BY_NAME.putIfAbsent(name, this);
	}

	public static Item byName(String name) {
		Item known = BY_NAME.get(name);
		return known != null ? known : new Item(name, 64, 0);
	}
}
