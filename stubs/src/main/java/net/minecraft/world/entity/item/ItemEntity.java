// Stand-in for the game's item on the ground: an entity holding one stack.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
	private final ItemStack stack;

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		super(level, UUID.randomUUID());
		setPos(x, y, z);
		this.stack = stack;
	}

	public ItemStack getItem() { return stack; }
}
