// Stand-in for a player's network connection: packets and the disconnect become output lines.
package net.minecraft.server.network;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	private final ServerPlayer player;
	public int latency;

	public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

	public int latency() { return latency; }

	public void send(Packet<?> packet) {
		String text = packet.toString();
		if (packet instanceof ClientboundPlayerInfoRemovePacket r) {
			StringBuilder names = new StringBuilder("player list: remove");
			for (UUID id : r.profileIds()) {
				ServerPlayer p = player.server.getPlayerList().getPlayer(id);
				names.append(' ').append(p != null ? p.getName().getString() : id.toString());
			}
			text = names.toString();
		}
		player.server.say("[" + player.getName().getString() + "] " + text);
	}

	/**
	 * Unlike the game, which closes the connection and removes the player later, this stub removes
	 * the player here at once.
	 */
	public void disconnect(Component reason) {
		if (player.hasDisconnected()) return;
		player.disconnected = true;
		player.server.say("[" + player.getName().getString() + "] disconnected: " + reason.getString());
		player.server.removePlayer(player);
	}
}
