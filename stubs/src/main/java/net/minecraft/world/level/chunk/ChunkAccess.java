// Stand-in for a loaded chunk of a level; columns are given in chunk-local coordinates.
package net.minecraft.world.level.chunk;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public record ChunkAccess(ServerLevel level, int x, int z) {
	// The y of the highest motion-blocking block of the column
	public int getHeight(Heightmap.Types type, int localX, int localZ) {
		return level.getHeight(type, x * 16 + localX, z * 16 + localZ) - 1;
	}
}
