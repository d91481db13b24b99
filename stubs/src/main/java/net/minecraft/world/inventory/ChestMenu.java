// Stand-in for the game's chest menu: rows of nine slots over a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * A chest menu over a container; unlike the game's, it adds no slots.
 */
public class ChestMenu extends AbstractContainerMenu {
	public final Container container;

	public ChestMenu(MenuType<?> type, int id, Inventory inv, Container container, int rows) {
		super(id, rows * 9);
		this.container = container;
	}

	public static ChestMenu threeRows(int id, Inventory inv, Container container) {
		return new ChestMenu(MenuType.GENERIC_9x3, id, inv, container, 3);
	}

	@Override public boolean stillValid(Player player) { return container.stillValid(player); }
}
