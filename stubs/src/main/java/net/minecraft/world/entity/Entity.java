// Stand-in for a game entity: level, position, rotation, id and tick count.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Keeps level, position, rotation, id and air as plain fields; moveTo only swaps the level and
 * position.
 */
public class Entity {
	public int tickCount;
	protected Level level;
	protected double x, y, z;
	protected float yRot, xRot;
	protected boolean removed;
	private final UUID uuid;
	private int air = 300;

	public Entity(Level level, UUID uuid) {
		this.level = level;
		this.uuid = uuid;
	}

	public Level level() { return level; }
	public UUID getUUID() { return uuid; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public float getYRot() { return yRot; }
	public float getXRot() { return xRot; }
	public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
	public boolean isRemoved() { return removed; }
	public void setAirSupply(int air) { this.air = air; }
	public int getMaxAirSupply() { return 300; }
	// Nothing burns in the stand-in world
	public void clearFire() {}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void moveTo(Level level, double x, double y, double z) {
		this.level = level;
		setPos(x, y, z);
	}

	public float distanceTo(Entity other) {
		double dx = x - other.x, dy = y - other.y, dz = z - other.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
