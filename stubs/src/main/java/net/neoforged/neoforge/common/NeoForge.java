// Stand-in for the NeoForge API (events), written from the mod's callers.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
	/** The game event bus. A bus built this way is already running; start() is not needed. */
	public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

	private NeoForge() {}
}
