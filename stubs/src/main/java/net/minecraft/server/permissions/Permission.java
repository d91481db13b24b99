// Stand-in for the game's permission entry, written from the mod's callers.
package net.minecraft.server.permissions;

public record Permission(int level) {}
