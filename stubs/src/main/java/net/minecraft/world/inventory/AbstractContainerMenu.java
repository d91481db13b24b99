// Stand-in for an open container menu: its id and slot count (there is no client to sync).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
	public final int containerId;
	public final int slots;

	protected AbstractContainerMenu(int containerId, int slots) {
		this.containerId = containerId;
		this.slots = slots;
	}

	public abstract boolean stillValid(Player player);

	public void broadcastChanges() {}
}
