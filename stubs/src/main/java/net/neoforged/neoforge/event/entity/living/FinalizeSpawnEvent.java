// Stand-in for the NeoForge API (events), written from the mod's callers.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;

/**
 * Carries level, spawn position and reason, plus a cancel flag that setSpawnCancelled sets and
 * isSpawnCancelled reads.
 */
public class FinalizeSpawnEvent extends Event {
	private final ServerLevelAccessor level;
	private final double x, y, z;
	private final EntitySpawnReason reason;
	private boolean spawnCancelled;

	public FinalizeSpawnEvent(ServerLevelAccessor level, double x, double y, double z, EntitySpawnReason reason) {
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
		this.reason = reason;
	}

	public ServerLevelAccessor getLevel() {
		return level;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public EntitySpawnReason getSpawnType() {
		return reason;
	}

	public void setSpawnCancelled(boolean cancel) {
		this.spawnCancelled = cancel;
	}

	public boolean isSpawnCancelled() {
		return spawnCancelled;
	}
}
