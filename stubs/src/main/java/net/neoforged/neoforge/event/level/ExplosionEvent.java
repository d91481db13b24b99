// Stand-in for the NeoForge API (events), written from the mod's callers.
package net.neoforged.neoforge.event.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
	private final Level level;

	protected ExplosionEvent(Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}

	public static class Detonate extends ExplosionEvent {
		private final List<BlockPos> affected;

		/** The blocks are copied into a mutable list; listeners remove the ones the explosion must spare. */
		public Detonate(Level level, List<BlockPos> affected) {
			super(level);
			this.affected = new ArrayList<>(affected);
		}

		public List<BlockPos> getAffectedBlocks() {
			return affected;
		}
	}
}
