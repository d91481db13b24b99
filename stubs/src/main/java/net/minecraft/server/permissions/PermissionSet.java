// Stand-in for the game's permission set of a player or command source: a permission level 0-4.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
	public boolean hasPermission(Permission p) { return level >= p.level(); }
}
