// Stand-in for the game's titled menu provider, written from the mod's callers.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;

/**
 * This record stub adds menu() and title() accessors the game's class lacks.
 */
public record SimpleMenuProvider(MenuConstructor menu, Component title) implements MenuProvider {
	@Override public Component getDisplayName() { return title; }
	@Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) { return menu.createMenu(id, inv, player); }
}
