// Stand-in for a level's chunk source: the flat stand-in terrain is always ready.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
	private final ServerLevel level;

	ServerChunkCache(ServerLevel level) { this.level = level; }

	public CompletableFuture<ChunkResult<ChunkAccess>> getChunkFuture(int x, int z, ChunkStatus status, boolean create) {
		return CompletableFuture.completedFuture(new ChunkResult<>(new ChunkAccess(level, x, z)));
	}
}
