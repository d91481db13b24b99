// Stand-in for a stack of items with its count, damage and data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.core.component.DataComponents;

/**
 * Holds item, count, damage and components in fields; copy gives EMPTY for an empty stack and
 * otherwise copies all of them, as the game does.
 */
public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
	private final Item item;
	private final Map<DataComponentType<?>, Object> components = new HashMap<>();
	private int count;
	private int damage;

	public ItemStack(Item item) { this(item, 1); }

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public Item getItem() { return item; }
	public boolean is(Item other) { return item == other; }
	public boolean isEmpty() { return item == Items.AIR || count <= 0; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public int getMaxStackSize() { return item.maxStackSize(); }
	public boolean isDamageableItem() { return item.maxDamage() > 0; }
	public int getDamageValue() { return damage; }
	public void setDamageValue(int damage) { this.damage = Math.max(0, Math.min(item.maxDamage(), damage)); }

	public <T> T set(DataComponentType<T> type, T value) {
		@SuppressWarnings("unchecked") T old = (T) components.put(type, value);
		return old;
	}

	public ItemStack copy() {
		if (isEmpty()) return EMPTY;
		ItemStack c = new ItemStack(item, count);
		c.damage = damage;
		c.components.putAll(components);
		return c;
	}

	public ItemStack split(int n) {
		int take = Math.min(n, count);
		ItemStack out = copy();
		out.count = take;
		count -= take;
		return out;
	}

	@Override
	public String toString() {
		Object name = components.get(DataComponents.CUSTOM_NAME);
		return item.name() + " x" + count + (damage > 0 ? " damage " + damage : "")
				+ (name instanceof Component c ? " \"" + c.getString() + "\"" : "");
	}
}
