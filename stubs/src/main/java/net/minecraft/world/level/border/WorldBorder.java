// Stand-in for a level's world border: a square of the given size around 0, 0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
	private double size = 59_999_968;

	public void setSize(double size) { this.size = size; }

	public boolean isWithinBounds(BlockPos pos) {
		double half = size / 2;
		return pos.getX() >= -half && pos.getX() < half && pos.getZ() >= -half && pos.getZ() < half;
	}
}
