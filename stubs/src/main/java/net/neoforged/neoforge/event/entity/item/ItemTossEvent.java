// Stand-in for the NeoForge API (events), written from the mod's callers.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemTossEvent extends Event implements ICancellableEvent {
	private final Player player;

	public ItemTossEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
