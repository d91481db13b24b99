// Stand-in for the game's entity types: spawning one adds it at a position and says so.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public record EntityType(String name) {
	public Entity spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
		Entity e = new Entity(level, UUID.randomUUID());
		e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
		level.getServer().say(name + " spawned at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
		return e;
	}
}
