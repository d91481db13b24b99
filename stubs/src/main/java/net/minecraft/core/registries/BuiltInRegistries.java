// Stand-in for the game's built-in registries, written from the mod's callers.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
	private BuiltInRegistries() {}

	public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();
}
