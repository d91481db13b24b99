// Stand-in for the game's crafting table menu: nine grid slots and a result; valid only at a
// crafting table.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

public class CraftingMenu extends AbstractContainerMenu {
	private final ContainerLevelAccess access;

	public CraftingMenu(int id, Inventory inv, ContainerLevelAccess access) {
		super(id, 10);
		this.access = access;
	}

	@Override
	public boolean stillValid(Player player) { return access.level().getBlockState(access.pos()).is(Blocks.CRAFTING_TABLE); }
}
