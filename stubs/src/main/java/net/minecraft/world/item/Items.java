// Stand-in for the game's item constants, written from the mod's callers and the stand-in server.
package net.minecraft.world.item;

public final class Items {
	private Items() {}

	public static final Item AIR = new Item("air", 64, 0);
	public static final Item WOODEN_AXE = new Item("wooden_axe", 1, 59);
	public static final Item DIAMOND_SWORD = new Item("diamond_sword", 1, 1561);
	public static final Item DIAMOND_HELMET = new Item("diamond_helmet", 1, 363);
}
