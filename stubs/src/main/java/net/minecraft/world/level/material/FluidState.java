// Stand-in for the fluid in a block, written from the mod's callers.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {}
