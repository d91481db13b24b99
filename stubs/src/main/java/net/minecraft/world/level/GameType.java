// Stand-in for the game's game modes, written from the mod's callers.
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

	public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
