// Stand-in for the game's item data components, written from the mod's callers.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public final class DataComponents {
	private DataComponents() {}

	public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
}
