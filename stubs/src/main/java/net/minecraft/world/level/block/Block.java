// Stand-in for the game's block type: whether it blocks motion, suffocates, or is a fluid.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Each new block enters BY_NAME by name, replacing an earlier same-named one.
 */
public final class Block {
	static final Map<String, Block> BY_NAME = new ConcurrentHashMap<>();
	public final String name;
	final boolean motion, suffocates, fluid;
	private final BlockState state = new BlockState(this);

	Block(String name, boolean motion, boolean suffocates, boolean fluid) {
		this.name = name;
		this.motion = motion;
		this.suffocates = suffocates;
		this.fluid = fluid;
		BY_NAME.put(name, this);
	}

	public BlockState defaultBlockState() { return state; }
	public boolean blocksMotion() { return motion; }
	public boolean suffocates() { return suffocates; }
	public boolean isFluid() { return fluid; }
}
