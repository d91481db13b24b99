// Stand-in for the game's damage type tags, written from the mod's callers.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
	private DamageTypeTags() {}

	public static final TagKey<DamageType> IS_FALL = new TagKey<>("is_fall");
}
