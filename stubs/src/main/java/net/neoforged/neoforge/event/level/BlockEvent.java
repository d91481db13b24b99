// Stand-in for the NeoForge API (events), written from the mod's callers.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
	private final Entity entity;
	private final BlockPos pos;

	/** entity may be null when no entity acted on the block. */
	protected BlockEvent(Entity entity, BlockPos pos) {
		this.entity = entity;
		this.pos = pos;
	}

	public Entity getEntity() {
		return entity;
	}

	public BlockPos getPos() {
		return pos;
	}

	public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
		public EntityPlaceEvent(Entity entity, BlockPos pos) {
			super(entity, pos);
		}
	}

	public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
		public FarmlandTrampleEvent(Entity entity, BlockPos pos) {
			super(entity, pos);
		}
	}
}
