// Stand-in for the game's resource identifier, written from the mod's callers.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
	public String getPath() { return path; }
}
