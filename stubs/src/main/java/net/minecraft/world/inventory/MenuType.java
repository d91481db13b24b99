// Stand-in for the game's menu types, written from the mod's callers.
package net.minecraft.world.inventory;

public record MenuType<T>(String name) {
	public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("generic_9x3");
	public static final MenuType<ChestMenu> GENERIC_9x5 = new MenuType<>("generic_9x5");
}
