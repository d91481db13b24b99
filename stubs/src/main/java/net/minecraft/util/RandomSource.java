// Stand-in for the game's random source, written from the mod's callers.
package net.minecraft.util;

public class RandomSource {
	private final java.util.Random random = new java.util.Random();

	public long nextLong() { return random.nextLong(); }
}
