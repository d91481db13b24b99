// Stand-in for a player's own inventory menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
	public InventoryMenu() { super(0, 46); }

	@Override public boolean stillValid(Player player) { return true; }
}
