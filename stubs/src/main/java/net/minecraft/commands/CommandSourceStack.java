// Stand-in for the game's command source (net.minecraft.commands), written from the mod's callers.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

/** Who runs a command: a player, or the server console when player is null (permission level 4). */
public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerPlayer player;

	public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
	}

	public PermissionSet permissions() {
		return player != null ? player.permissions() : new PermissionSet(4);
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
		return player;
	}

	public ServerPlayer getPlayer() { return player; }

	public MinecraftServer getServer() { return server; }

	public List<String> getOnlinePlayerNames() {
		List<String> names = new ArrayList<>();
		for (ServerPlayer p : server.getPlayerList().getPlayers()) names.add(p.getName().getString());
		return names;
	}

	/** Replies to the player, or prints the reply on the console. */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		Component c = message.get();
		if (player != null) player.sendSystemMessage(c);
		else server.say("[Server] " + c.display());
	}
}
