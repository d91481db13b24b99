// Stand-in for the game's player-list update packet, written from the mod's callers.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.stream.Collectors;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(Collection<ServerPlayer> entries) implements Packet<Object> {
	/**
	 * Keeps the player objects and no action flags, unlike the game's packet.
	 */
	public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
		return new ClientboundPlayerInfoUpdatePacket(players);
	}

	@Override
	public String toString() {
		return "player list: add " + entries.stream().map(p -> p.getName().getString()).collect(Collectors.joining(", "));
	}
}
