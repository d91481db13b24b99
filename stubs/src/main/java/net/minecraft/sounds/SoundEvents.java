// Stand-in for the game's sound constants, written from the mod's callers.
package net.minecraft.sounds;

public final class SoundEvents {
	private SoundEvents() {}

	public static final SoundEvent CHORUS_FRUIT_TELEPORT = new SoundEvent("item.chorus_fruit.teleport");
	public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");
}
