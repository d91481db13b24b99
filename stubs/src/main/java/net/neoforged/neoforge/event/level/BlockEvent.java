// Stand-in for the NeoForge API (events), written from the mod's callers.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
	private final BlockPos pos;

	protected BlockEvent(BlockPos pos) {
		this.pos = pos;
	}

	public BlockPos getPos() {
		return pos;
	}

	public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
		private final Entity entity;

		/** entity may be null when no entity placed the block. */
		public EntityPlaceEvent(Entity entity, BlockPos pos) {
			super(pos);
			this.entity = entity;
		}

		public Entity getEntity() {
			return entity;
		}
	}

	public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
		private final Entity entity;

		public FarmlandTrampleEvent(Entity entity, BlockPos pos) {
			super(pos);
			this.entity = entity;
		}

		public Entity getEntity() {
			return entity;
		}
	}
}
