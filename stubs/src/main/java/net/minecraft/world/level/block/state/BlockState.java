// Stand-in for a block's state, answering from its block type.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

/**
 * Answers every query from the block type alone, ignoring level and position.
 */
public record BlockState(Block block) {
	public boolean is(Block b) { return block == b; }
	public boolean isAir() { return block == Blocks.AIR; }
	public boolean blocksMotion() { return block.blocksMotion(); }
	public boolean isSuffocating(BlockGetter level, BlockPos pos) { return block.suffocates(); }
	public FluidState getFluidState() { return new FluidState(!block.isFluid()); }
}
