// Stand-in for the game's chunk generation status, written from the mod's callers.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
	private ChunkStatus() {}

	public static final ChunkStatus FULL = new ChunkStatus();
}
