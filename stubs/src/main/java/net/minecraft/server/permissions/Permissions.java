// Stand-in for the game's permission entries, written from the mod's callers.
package net.minecraft.server.permissions;

public final class Permissions {
	private Permissions() {}

	public static final Permission COMMANDS_GAMEMASTER = new Permission(2);
	public static final Permission COMMANDS_ADMIN = new Permission(3);
	public static final Permission COMMANDS_OWNER = new Permission(4);
}
