// Stand-in for a chest's block entity: a 27-slot container.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.SimpleContainer;

public class ChestBlockEntity extends SimpleContainer implements BlockEntity {
	public ChestBlockEntity() { super(27); }
}
