// Stand-in for the game's block constants: the ones the mod names and the stand-in terrain uses.
package net.minecraft.world.level.block;

/**
 * Declaring each constant registers it in Block's name map, which byName reads.
 */
public final class Blocks {
	private Blocks() {}

	public static final Block AIR = new Block("air", false, false, false);
	public static final Block STONE = new Block("stone", true, true, false);
	public static final Block GRASS_BLOCK = new Block("grass_block", true, true, false);
	public static final Block DIRT = new Block("dirt", true, true, false);
	public static final Block FARMLAND = new Block("farmland", true, false, false);
	public static final Block CHEST = new Block("chest", true, false, false);
	public static final Block CRAFTING_TABLE = new Block("crafting_table", true, true, false);
	public static final Block MAGMA_BLOCK = new Block("magma_block", true, true, false);
	public static final Block CACTUS = new Block("cactus", true, false, false);
	public static final Block LAVA = new Block("lava", false, false, true);
	public static final Block WATER = new Block("water", false, false, true);
	public static final Block FIRE = new Block("fire", false, false, false);
	public static final Block POWDER_SNOW = new Block("powder_snow", false, false, false);
	public static final Block SWEET_BERRY_BUSH = new Block("sweet_berry_bush", false, false, false);
	public static final Block WITHER_ROSE = new Block("wither_rose", false, false, false);

	// Null for a name that is not a block here
	public static Block byName(String name) { return Block.BY_NAME.get(name); }
}
