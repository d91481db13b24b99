// Stand-in for the game's level data: the respawn point.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {
	record RespawnData(BlockPos pos) {}
}
