// Stand-in for the NeoForge API (events), written from the mod's callers.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.util.TriState;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class ItemEntityPickupEvent extends Event {
	private final Player player;

	protected ItemEntityPickupEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	/** Posted before a player picks up an item; TriState.FALSE from getCanPickup() means the pickup is refused. */
	public static class Pre extends ItemEntityPickupEvent {
		private TriState canPickup = TriState.DEFAULT;

		public Pre(Player player) {
			super(player);
		}

		public void setCanPickup(TriState state) {
			this.canPickup = state;
		}

		public TriState getCanPickup() {
			return canPickup;
		}
	}
}
