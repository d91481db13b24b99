// Stand-in for a server level: flat terrain (stone, grass on top at y 63, air above) with
// blocks that can be set, a world border, a respawn point and build limits.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level implements ServerLevelAccessor {
	public static final int GROUND = 63;
	public final long[] tickTimes = new long[100];
	private final MinecraftServer server;
	private final ResourceKey<Level> key;
	private final int minY, maxY;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	private final WorldBorder border = new WorldBorder();
	private final ServerChunkCache chunks = new ServerChunkCache(this);
	private final RandomSource random = new RandomSource();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> key, int minY, int maxY) {
		this.server = server;
		this.key = key;
		this.minY = minY;
		this.maxY = maxY;
	}

	@Override
	public ResourceKey<Level> dimension() { return key; }

	@Override
	public ServerLevel getLevel() { return this; }

	public MinecraftServer getServer() { return server; }
	public int getMinY() { return minY; }
	public int getMaxY() { return maxY; }
	public WorldBorder getWorldBorder() { return border; }
	public ServerChunkCache getChunkSource() { return chunks; }
	public RandomSource getRandom() { return random; }
	public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
	public LevelData.RespawnData getRespawnData() { return new LevelData.RespawnData(new BlockPos(0, GROUND + 1, 0)); }

	@Override
	public BlockState getBlockState(BlockPos pos) {
		BlockState set = blocks.get(pos);
		if (set != null) return set;
		int y = pos.getY();
		Block b = y < minY || y > GROUND ? Blocks.AIR : y == GROUND ? Blocks.GRASS_BLOCK : Blocks.STONE;
		return b.defaultBlockState();
	}

	public void setBlock(BlockPos pos, BlockState state) {
		blocks.put(pos, state);
		// Only chests get a block entity here, while the game makes one for every block that has
		// one.
		if (state.is(Blocks.CHEST)) blockEntities.put(pos, new ChestBlockEntity());
		else blockEntities.remove(pos);
	}

	// The first free y above the highest motion-blocking block of the column
	public int getHeight(Heightmap.Types type, int x, int z) {
		// The heightmap type is ignored and the column is scanned block by block, whereas the game
		// reads the chunk's stored heightmap.
		for (int y = maxY; y >= minY; y--) {
			if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return y + 1;
		}
		return minY;
	}
}
