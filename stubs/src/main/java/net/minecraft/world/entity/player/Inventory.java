// Stand-in for a player's inventory: 36 main slots (0-8 the hotbar), then feet, legs, chest, head
// and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
	public static final int HEAD_SLOT = 39;
	public final Player player;
	private int selected;

	public Inventory(Player player) {
		super(41);
		this.player = player;
	}

	public int getSelectedSlot() { return selected; }

	// Fills matching stacks first, then empty main slots; false when some did not fit
	public boolean add(ItemStack stack) {
		for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
			ItemStack in = getItem(i);
			if (!in.isEmpty() && in.is(stack.getItem()) && in.getCount() < in.getMaxStackSize()) {
				int move = Math.min(stack.getCount(), in.getMaxStackSize() - in.getCount());
				in.setCount(in.getCount() + move);
				stack.setCount(stack.getCount() - move);
			}
		}
		for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
			if (getItem(i).isEmpty()) {
				setItem(i, stack.copy());
				stack.setCount(0);
			}
		}
		return stack.isEmpty();
	}
}
