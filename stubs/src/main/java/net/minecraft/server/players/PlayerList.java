// Stand-in for the game server's list of online players, written from the mod's callers.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

	public List<ServerPlayer> getPlayers() { return players; }

	public ServerPlayer getPlayer(UUID id) {
		for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
		return null;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer p : players) if (p.getName().getString().equalsIgnoreCase(name)) return p;
		return null;
	}

	public void broadcastSystemMessage(Component message, boolean overlay) {
		// The overlay flag is ignored; the game passes it on to show the text above the hotbar.
		for (ServerPlayer p : players) p.sendSystemMessage(message);
	}
}
