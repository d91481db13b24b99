// Stand-in for the game's chunk load result, written from the mod's callers.
package net.minecraft.server.level;

public record ChunkResult<T>(T value) {
	public T orElse(T other) { return value != null ? value : other; }
}
