// Stand-in for the game's chunk section maths, written from the mod's callers.
package net.minecraft.core;

public final class SectionPos {
	private SectionPos() {}

	// Floor division by 16
	public static int blockToSectionCoord(int block) { return block >> 4; }
}
