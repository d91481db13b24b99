// Stand-in for the game's entity type constants, written from the mod's callers.
package net.minecraft.world.entity;

public final class EntityTypes {
	private EntityTypes() {}

	public static final EntityType LIGHTNING_BOLT = new EntityType("lightning_bolt");
}
