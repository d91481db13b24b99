/*
 * Checks permissions at three tiers: gamemaster, admin and owner. Static methods test a player or
 * command source in code, and fixed predicates are passed to a command's requires. The class holds
 * no state and cannot be instantiated.
 */
package cc.elmeria;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class Perms {
	private Perms() {}

	public static boolean staff(ServerPlayer p) {
		return p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
	}

	// Same gamemaster check as for players, for any command source
	public static boolean staff(CommandSourceStack src) {
		return src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
	}

	public static boolean admin(ServerPlayer p) {
		return p.permissions().hasPermission(Permissions.COMMANDS_ADMIN);
	}

	public static boolean owner(ServerPlayer p) {
		return p.permissions().hasPermission(Permissions.COMMANDS_OWNER);
	}

	/**
	 * Built once from the numeric command levels, not from the permission objects the methods
	 * above check.
	 */
	public static final Predicate<CommandSourceStack> STAFF = Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);
	public static final Predicate<CommandSourceStack> ADMIN = Commands.hasPermission(Commands.LEVEL_ADMINS);
	public static final Predicate<CommandSourceStack> OWNER = Commands.hasPermission(Commands.LEVEL_OWNERS);
}
