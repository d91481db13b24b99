// Stand-in for the game's plain item container, written from the mod's callers.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final ItemStack[] items;

	public SimpleContainer(int size) {
		items = new ItemStack[size];
		Arrays.fill(items, ItemStack.EMPTY);
	}

	@Override public int getContainerSize() { return items.length; }
	@Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
	@Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; setChanged(); }
	/**
	 * Does nothing here; the game's container notifies its registered listeners.
	 */
	@Override public void setChanged() {}
	@Override public boolean stillValid(Player player) { return true; }
	@Override public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

	@Override
	public ItemStack removeItem(int slot, int count) {
		ItemStack in = getItem(slot);
		if (in.isEmpty() || count <= 0) return ItemStack.EMPTY;
		ItemStack out = in.split(count);
		if (in.isEmpty()) items[slot] = ItemStack.EMPTY;
		setChanged();
		return out;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		ItemStack in = getItem(slot);
		items[slot] = ItemStack.EMPTY;
		return in;
	}
}
