// Stand-in for the game's height map types, written from the mod's callers.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
	private Heightmap() {}

	public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
